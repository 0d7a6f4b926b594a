package com.rentetra.mxydhapp;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

//底部菜单图标字体（常规）
public class CustomFont400 extends IconFont {

    private static CustomFont400 font;

    public CustomFont400() {
        super("CustomFont400", Icon.values());
    }

    public enum Icon implements IIcon {
        订单('\u270e'), 对账('\u2696'), 我的('\u263b');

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
            return "customfont400_" + name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (font == null) font = new CustomFont400();
            return font;
        }
    }
}
