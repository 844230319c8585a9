package com.hihonor.uikit.hnlistpopupwindow;

/**
 * Header and item layouts. The adapter picks one of the three item layouts from the data adapter's
 * ItemStyle.
 */
public final class R$layout {
    public static final int menu_header_icon_subtitle_layout = 2131493182;
    public static final int menu_header_icon_title_layout = 2131493183;
    public static final int menu_header_icon_title_subtitle_layout = 2131493184;
    public static final int menu_header_small_icon_title_subtitle_layout = 2131493185;
    public static final int menu_header_subtitle_layout = 2131493186;
    public static final int menu_item_bg_icon_layout = 2131493187;
    public static final int menu_item_icon_layout = 2131493188;
    public static final int menu_item_no_icon_layout = 2131493189;
}
