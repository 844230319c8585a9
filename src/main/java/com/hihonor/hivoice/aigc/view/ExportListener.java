package com.hihonor.hivoice.aigc.view;

/**
 * Export listener class
 */
public interface ExportListener {

    /**
     * Called when an export is requested; it takes no arguments and returns nothing.
     */
    void onExport();
}
