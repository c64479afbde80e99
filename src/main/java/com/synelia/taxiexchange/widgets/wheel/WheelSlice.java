/*
 * Immutable holder for one slice of a wheel: a name, a display label and two icons, one for the
 * normal state and one for the selected state. Fields are set once in the constructor and only
 * read afterward, and toString prints all four for logging.
 */
package com.synelia.taxiexchange.widgets.wheel;

import android.graphics.drawable.Drawable;

public class WheelSlice {
    private String name;
    private String label;
    private Drawable icon;
    private Drawable iconSelected;

    public WheelSlice(String name, String label, Drawable icon, Drawable iconSelected) {
        this.name = name;
        this.label = label;
        this.icon = icon;
        this.iconSelected = iconSelected;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getIconSelected() {
        return iconSelected;
    }

    @Override
    public String toString() {
        return "WheelSlice{" +
                "name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", icon=" + icon +
                ", iconSelected=" + iconSelected +
                '}';
    }
}
