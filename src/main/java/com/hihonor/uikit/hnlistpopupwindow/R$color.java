package com.hihonor.uikit.hnlistpopupwindow;

/**
 * Colour ids come in triples (plain, dark and translucent), one for each theme style. The adapter
 * picks from each triple by ThemeStyle.
 */
public final class R$color {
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
