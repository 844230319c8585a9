package com.hihonor.uikit.hnlistpopupwindow;

/**
 * Default style resource for the list popup window.
 */
public final class R$style {
    public static final int Widget_Magic_HnListPopupWindow = 2131886997;
}
