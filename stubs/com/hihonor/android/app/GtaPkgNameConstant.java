/*
 * Stand-in for the ROM's table of the maker's package names (replaces
 * com.hihonor.android.app.GtaPkgNameConstant). The cloud package is the one the app itself names
 * (AppUtils.isHiHonorCloudApp); the others follow the same com.<vendor>.* form.
 */
package com.hihonor.android.app;

public class GtaPkgNameConstant {
    public static final String GTA_PRODUCT_VENDOR_LOWER = "hihonor";
    public static final String GTA_PACKAGE_NAME_CLOUD = "com." + GTA_PRODUCT_VENDOR_LOWER + ".hncloud";
    public static final String GTA_PACKAGE_NAME_HI_CLOUD = GTA_PACKAGE_NAME_CLOUD;
    public static final String GTA_PACKAGE_NAME_HWID = "com." + GTA_PRODUCT_VENDOR_LOWER + ".id";
    public static final String GTA_PACKAGE_NAME_DISK = "com." + GTA_PRODUCT_VENDOR_LOWER + ".filemanager";
}
