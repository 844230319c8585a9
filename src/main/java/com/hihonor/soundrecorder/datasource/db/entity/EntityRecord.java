/*
 * Room entity for normal_record_table, one row per recording. RecordRepository copies its fields
 * to and from FileInfo, and from ContentValues keyed by the same column names.
 */
package com.hihonor.soundrecorder.datasource.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "normal_record_table")
public class EntityRecord {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "title")
    public String title = "";

    @ColumnInfo(name = "_data")
    public String path = "";

    @ColumnInfo(name = "file_size")
    public long fileSize;

    @ColumnInfo(name = "date_added")
    public long createTime;

    @ColumnInfo(name = "duration")
    public long duration;

    @ColumnInfo(name = "record_mode")
    public long recordMode;

    @ColumnInfo(name = "speech_text")
    public long speechFlag;

    @ColumnInfo(name = "angle_path")
    public String anglePath;

    @ColumnInfo(name = "is_file_uploaded")
    public long isFileUploaded;

    @ColumnInfo(name = "transfer_voice")
    public String transferVoice;

    @ColumnInfo(name = "is_support_session_calibration")
    public long isSupportSessionCalibration;

    @ColumnInfo(name = "data_from")
    public String dataFrom;

    /**
     * The schema default of -1 only applies to inserts that omit the column. An instance built in
     * Java starts at 0 unless set, while ValuesToEntityRecord fills in -1 when the key is absent.
     */
    @ColumnInfo(name = "deleted_time", defaultValue = "-1")
    public long deletedTime;
}
