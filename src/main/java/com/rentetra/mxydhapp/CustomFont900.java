package com.rentetra.mxydhapp;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

//底部菜单图标字体（粗体）
public class CustomFont900 extends IconFont {

    private static CustomFont900 font;

    public CustomFont900() {
        super("CustomFont900", Icon.values());
    }

    public enum Icon implements IIcon {
        体验('\u2605'), 登录('\u2192'), 分享('\u2197'), 首页('\u2302'), 商品('\u25a3'), 客户('\u263a'), 更多('\u2261');

        private final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + getName() + "}";
        }

        @Override
        public String getName() {
            return "customfont900_" + name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (font == null) font = new CustomFont900();
            return font;
        }
    }
}
