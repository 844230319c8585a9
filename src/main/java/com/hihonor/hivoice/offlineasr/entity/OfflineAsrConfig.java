/*
 * Holds three switches for offline ASR: saving data, which is off by default, and word offsets and
 * CTS, which are both on.
 */
package com.hihonor.hivoice.offlineasr.entity;

public class OfflineAsrConfig {

    private boolean isAllowSaveData = false;
    private boolean isOpenWordOffset = true;
    private boolean isOpenCts = true;

    /**
     * Returns a new instance with the same three flags, so later setter calls on either object
     * leave the other unchanged.
     */
    public OfflineAsrConfig copyConfig() {
        OfflineAsrConfig config = new OfflineAsrConfig();
        config.isAllowSaveData = isAllowSaveData;
        config.isOpenWordOffset = isOpenWordOffset;
        config.isOpenCts = isOpenCts;
        return config;
    }

    public boolean isAllowSaveData() {
        return isAllowSaveData;
    }

    public boolean isOpenCts() {
        return isOpenCts;
    }

    public boolean isOpenWordOffset() {
        return isOpenWordOffset;
    }

    public void setAllowSaveData(boolean isAllowSaveData) {
        this.isAllowSaveData = isAllowSaveData;
    }

    public void setOpenCts(boolean isOpenCts) {
        this.isOpenCts = isOpenCts;
    }

    public void setOpenWordOffset(boolean isOpenWordOffset) {
        this.isOpenWordOffset = isOpenWordOffset;
    }
}
