/*
 * Holds a shared integer constant that a static initializer sets to zero.
 */
package com.hihonor.hivoice.share;

import com.hihonor.android.app.GtaPkgNameConstant;

public class ShareUtils {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        String vendor = GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER;
    }
}
