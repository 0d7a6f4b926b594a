package com.rentetra.menubar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentetra.mxydhapp.R;

/**
 * 底部菜单栏：每项一个图标加一行文字，按下的项显示按下图标和按下文字颜色
 */
public class MenuM extends LinearLayout {

    private ImageView[] iconViews = new ImageView[0];
    private TextView[] textViews = new TextView[0];
    private Drawable[] iconDrawable;
    private Drawable[] iconDrawablePress;
    private OnItemClickListener onItemClickListener;

    public MenuM(Context context) {
        this(context, null);
    }

    public MenuM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setText(String[] texts) {
        removeAllViews();
        iconViews = new ImageView[texts.length];
        textViews = new TextView[texts.length];
        for (int i = 0; i < texts.length; i++) {
            final int which = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(which);
                    }
                }
            });
            iconViews[i] = new ImageView(getContext());
            textViews[i] = new TextView(getContext());
            textViews[i].setText(texts[i]);
            textViews[i].setGravity(Gravity.CENTER);
            item.addView(iconViews[i]);
            item.addView(textViews[i]);
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            setPressState(i, 1);
        }
    }

    public void setTextSize(int sp) {
        for (TextView textView : textViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setIconDrawable(Drawable[] drawables) {
        iconDrawable = drawables;
        for (int i = 0; i < iconViews.length; i++) {
            setPressState(i, 1);
        }
    }

    public void setIconDrawablePress(Drawable[] drawables) {
        iconDrawablePress = drawables;
    }

    //state 0 按下，1 正常
    public void setPressState(int index, int state) {
        if (index < 0 || index >= iconViews.length) return;
        boolean pressed = state == 0;
        Drawable[] icons = pressed ? iconDrawablePress : iconDrawable;
        if (icons != null && index < icons.length) {
            iconViews[index].setImageDrawable(icons[index]);
        }
        textViews[index].setTextColor(ContextCompat.getColor(getContext(), pressed
                ? R.color.bottom_menu_btn_text_press_color : R.color.bottom_menu_btn_text_commom_color));
        getChildAt(index).setSelected(pressed);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int which);
    }
}
