package com.hihonor.soundrecorder;

import com.android.soundrecorder.file.FileInfo;

/**
 * Receives file item and view click events; every item event gets the FileInfo of the item acted
 * on.
 */
public interface FragmentCallback {

    /**
     * file item click
     *
     * @param info file info
     */
    void onItemClick(FileInfo info);

    /**
     * file item edit click
     *
     * @param info file info
     */
    void onEditButtonClick(FileInfo info);

    /**
     * file item delete
     *
     * @param info file info
     */
    void onDeleted(FileInfo info);

    /**
     * file item rename
     *
     * @param info file info
     * @param newName new file name
     */
    boolean onRenamed(FileInfo info, String newName);

    void onSearchViewClicked();

    void onRecentlyViewClicked();

}
