/*
 * Holds only a private constructor, so it cannot be instantiated and offers no behaviour.
 */
package com.hihonor.hivoice.audio.backup;

/**
 * RecordBackupUtils
 */
public class RecordBackupUtils {
    private RecordBackupUtils() {
    }
}
