package com.hihonor.soundrecorder.datasource.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Entity of the speech text table, holding start time, end time, text,
 * hmac value, iv value, angle, text index, role priority and role.
 */
@Entity(tableName = "speech")
public class EntitySpeech {
    /**
     * Room assigns the key when the value is 0 on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    /**
     * Segments are found by this path, in both its given form and its AtO form.
     */
    @ColumnInfo(name = "file_path")
    public String filePath;

    @ColumnInfo(name = "start_time")
    public long startTime;

    @ColumnInfo(name = "end_time")
    public long endTime;

    /**
     * Stored encrypted. It is read back only through decryptAsrText, using the hmac and iv of the
     * same row.
     */
    @ColumnInfo(name = "speech_text")
    public String speechText;

    @ColumnInfo(name = "hmac")
    public String hmac;

    @ColumnInfo(name = "iv")
    public String iv;

    @ColumnInfo(name = "angle")
    public short angle;

    @ColumnInfo(name = "text_index")
    public long textIndex;

    @ColumnInfo(name = "role_priority")
    public int rolePriority;

    @ColumnInfo(name = "role")
    public String role;
}
