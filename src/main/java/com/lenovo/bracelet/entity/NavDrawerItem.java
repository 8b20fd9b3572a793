/*
 * Menu row whose title and icon resource are fixed at construction; no counter is kept, because
 * getCount always returns "0" and getCounterVisibility always returns false.
 */
package com.lenovo.bracelet.entity;

/**
 * One row of the side menu: title, icon and an optional counter.
 */
public class NavDrawerItem {
    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return "0";
    }

    public boolean getCounterVisibility() {
        return false;
    }
}
