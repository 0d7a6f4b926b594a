package com.rentetra.mxydhapp.bottompopmenu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的菜单：每项一行，STRESS 项醒目显示，最后一行“取消”
 */
public class BottomMenuFragment extends DialogFragment {

    private List<BMenuItem> menuItemList = new ArrayList<BMenuItem>();

    public static BottomMenuFragment newInstance() {
        return new BottomMenuFragment();
    }

    public void setMenuItems(List<BMenuItem> menuItems) {
        menuItemList = menuItems;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (BMenuItem item : menuItemList) {
            TextView tv = addRow(layout, item.getText());
            if (item.getStyle() == BMenuItem.MenuItemStyle.STRESS) {
                tv.setTextColor(Color.rgb(0xE6, 0x51, 0x00));
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
            tv.setOnClickListener(item.getMenuItemOnClickListener());
        }
        addRow(layout, "取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private TextView addRow(LinearLayout layout, String text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, padding, 0, padding);
        layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }
}
