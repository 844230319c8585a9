package com.hihonor.uikit.hnlistpopupwindow;

/**
 * Resource id of the theme attribute that supplies the list popup window's style.
 */
public final class R$attr {
    public static final int hnListPopupWindowStyle = 2130969189;
}
