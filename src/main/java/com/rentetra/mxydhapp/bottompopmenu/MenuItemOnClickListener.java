package com.rentetra.mxydhapp.bottompopmenu;

import android.view.View;

//点击菜单项：先关闭菜单，再执行 onClickMenuItem
public abstract class MenuItemOnClickListener implements View.OnClickListener {

    private BottomMenuFragment bottomMenuFragment;
    private BMenuItem menuItem;

    public MenuItemOnClickListener(BottomMenuFragment bottomMenuFragment, BMenuItem menuItem) {
        this.bottomMenuFragment = bottomMenuFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        if (bottomMenuFragment != null && bottomMenuFragment.isAdded()) {
            bottomMenuFragment.dismissAllowingStateLoss();
        }
        onClickMenuItem(v, menuItem);
    }

    public abstract void onClickMenuItem(View v, BMenuItem menuItem);
}
