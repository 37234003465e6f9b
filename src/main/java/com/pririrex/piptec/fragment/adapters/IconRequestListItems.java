package com.pririrex.piptec.fragment.adapters;

import android.graphics.drawable.Drawable;

/**
 * One app in the icon request list.
 */
public class IconRequestListItems {

    private final String name;
    private final String pkgName;
    private final String className;
    private final Drawable image;
    private final boolean selected;

    /**
     * All fields are final, so an item never changes; a different state needs a new item.
     */
    public IconRequestListItems(String name, String pkgName, String className, Drawable image, boolean selected) {
        this.name = name;
        this.pkgName = pkgName;
        this.className = className;
        this.image = image;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getPkgname() {
        return pkgName;
    }

    public String getClassname() {
        return className;
    }

    public Drawable getImage() {
        return image;
    }
}
