package com.hihonor.uikit.hnlistpopupwindow;

/**
 * View ids found in the item and header layouts. magic_menu_header_tag keys the header marker tag.
 */
public final class R$id {
    public static final int header_divider = 2131296604;
    public static final int header_icon = 2131296605;
    public static final int header_subtitle = 2131296606;
    public static final int header_title = 2131296608;
    public static final int item_divider = 2131296868;
    public static final int item_icon = 2131296871;
    public static final int item_textview = 2131296884;
    public static final int magic_menu_header_tag = 2131296943;
}
