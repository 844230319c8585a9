/*
 * Stand-in for the ROM's log label (replaces com.hihonor.android.app.HiLogLabel): log type, domain
 * and tag.
 */
package com.hihonor.android.app;

public class HiLogLabel {
    public final int type;
    public final int domain;
    public final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.type = type;
        this.domain = domain;
        this.tag = tag;
    }
}
