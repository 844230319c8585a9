package com.hihonor.uikit.hnlistpopupwindow;

/**
 * The list popup window kit's resource ids, one nested class per resource type. The values are
 * fixed in res/values/public.xml, so the resources that aapt builds carry the same ids.
 */
public final class R {
    /**
     * Resource id of the theme attribute that supplies the list popup window's style.
     */
    public static final class attr {
        public static final int hnListPopupWindowStyle = 2130772581;
    }

    /**
     * Colour ids come in triples (plain, dark and translucent), one for each theme style. The adapter
     * picks from each triple by ThemeStyle.
     */
    public static final class color {
        public static final int magic_color_divider_horizontal = 2131101025;
        public static final int magic_color_divider_horizontal_dark = 2131101026;
        public static final int magic_color_divider_horizontal_translucent = 2131101027;
        public static final int magic_color_secondary = 2131101135;
        public static final int magic_color_secondary_dark = 2131101136;
        public static final int magic_color_secondary_translucent = 2131101137;
        public static final int magic_color_text_primary = 2131101156;
        public static final int magic_color_text_primary_dark = 2131101158;
        public static final int magic_color_text_primary_translucent = 2131101159;
        public static final int magic_color_text_secondary = 2131101160;
        public static final int magic_color_text_secondary_dark = 2131101161;
        public static final int magic_color_text_secondary_translucent = 2131101162;
    }

    /**
     * Menu background drawables for the plain, dark and translucent themes.
     */
    public static final class drawable {
        public static final int menu_layout_background = 2131233031;
        public static final int menu_layout_background_dark = 2131233032;
        public static final int menu_layout_background_translucent = 2131233033;
    }

    /**
     * View ids found in the item and header layouts. magic_menu_header_tag keys the header marker tag.
     */
    public static final class id {
        public static final int header_divider = 2131296604;
        public static final int header_icon = 2131296605;
        public static final int header_subtitle = 2131296606;
        public static final int header_title = 2131296608;
        public static final int item_divider = 2131296868;
        public static final int item_icon = 2131296871;
        public static final int item_textview = 2131296884;
        public static final int magic_menu_header_tag = 2131296943;
    }

    /**
     * Header and item layouts. The adapter picks one of the three item layouts from the data adapter's
     * ItemStyle.
     */
    public static final class layout {
        public static final int menu_header_icon_subtitle_layout = 2131493182;
        public static final int menu_header_icon_title_layout = 2131493183;
        public static final int menu_header_icon_title_subtitle_layout = 2131493184;
        public static final int menu_header_small_icon_title_subtitle_layout = 2131493185;
        public static final int menu_header_subtitle_layout = 2131493186;
        public static final int menu_item_bg_icon_layout = 2131493187;
        public static final int menu_item_icon_layout = 2131493188;
        public static final int menu_item_no_icon_layout = 2131493189;
    }

    /**
     * Default style resource for the list popup window.
     */
    public static final class style {
        public static final int Widget_Magic_HnListPopupWindow = 2131886997;
    }
}
