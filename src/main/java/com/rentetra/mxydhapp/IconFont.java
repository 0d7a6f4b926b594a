package com.rentetra.mxydhapp;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 底部菜单图标字体（Iconics）：字体文件在 assets/fonts/&lt;名称&gt;.ttf
 */
public abstract class IconFont implements ITypeface {

    private final String fontName;
    private final IIcon[] icons;
    private Typeface typeface = null;

    protected IconFont(String fontName, IIcon[] icons) {
        this.fontName = fontName;
        this.icons = icons;
    }

    @Override
    public IIcon getIcon(String key) {
        for (IIcon icon : icons) {
            if (icon.getName().equals(key)) return icon;
        }
        return null;
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> chars = new LinkedHashMap<String, Character>();
        for (IIcon icon : icons) {
            chars.put(icon.getName(), icon.getCharacter());
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return fontName.toLowerCase();
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return icons.length;
    }

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return fontName;
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
        }
        return typeface;
    }
}
