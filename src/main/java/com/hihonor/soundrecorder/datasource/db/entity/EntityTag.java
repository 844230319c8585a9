/*
 * Room entity for the tag table; each public field maps to the column named in its annotation, and
 * an _id left at 0 is generated by Room on insert.
 */
package com.hihonor.soundrecorder.datasource.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tag database entity class
 */
@Entity(tableName = "tag")
public class EntityTag {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "_data")
    public String data;

    @ColumnInfo(name = "content")
    public String content;

    @ColumnInfo(name = "type")
    public String type;

    @ColumnInfo(name = "time_in_session")
    public long timeInSession;

    @ColumnInfo(name = "quick_tag_text_index")
    public long quickTagTextIndex;

    @ColumnInfo(name = "back_up_num")
    public long backUpNum;

    @ColumnInfo(name = "back_up_text")
    public String backUpText;

    @ColumnInfo(name = "picpath")
    public String picPath;

    @ColumnInfo(name = "copypicpach")
    public String copyPicPath;

    /**
     * Both the column default and the field initializer are 0, so rows written with or without
     * this column agree.
     */
    @ColumnInfo(name = "session_id", defaultValue = "0")
    public long sessionId = 0L;
}
