package com.hihonor.uikit.hnlistpopupwindow;

/**
 * Menu background drawables for the plain, dark and translucent themes.
 */
public final class R$drawable {
    public static final int menu_layout_background = 2131233031;
    public static final int menu_layout_background_dark = 2131233032;
    public static final int menu_layout_background_translucent = 2131233033;
}
