/*
 * Stand-in for the ROM's external-storage file (replaces com.hihonor.android.libcore.io.ExternalStorageFile):
 * a plain java.io.File.
 */
package com.hihonor.android.libcore.io;

import java.io.File;

public class ExternalStorageFile extends File {
    public ExternalStorageFile(String path) {
        super(path);
    }
}
