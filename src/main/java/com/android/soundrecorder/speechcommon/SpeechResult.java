/*
 * Holds one speech-to-text segment of a recording: its file path, time span, recognized text,
 * angle and speaker role. Instances are created through Builder and written into a prepared SQLite
 * statement by bindSQLiteStatement. Two results are equal when they share file path and start
 * time, whatever their text.
 */
package com.android.soundrecorder.speechcommon;

import android.database.sqlite.SQLiteStatement;

import com.android.soundrecorder.voicetext.util.EncryptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SpeechResult {
    private static final List<SpeechResult> SPEECH_RESULT_LIST = new ArrayList<>(16);
    /**
     * Held while the fields are bound to a statement.
     */
    private final Object mLock = new Object();
    private long mTextId;
    private String mFilePath; //录音文件的路径
    private long mStartTime; //同一录音文件的多条语音转文字结果，每条结果的开始时间
    private long mEndTime; //同一录音文件的多条语音转文字结果，每条结果的结束时间
    private String mResult; //语音转文字的结果
    private String mAngle; //语音转文字的角度识别结果
    private String mRole; //角色名字
    private int mRolePriority;

    /**
     * Binds ten parameters in a fixed order that the statement's SQL must follow: path, start,
     * end, encrypted text, angle, role, text id, text hash, the marker "keystore" and role
     * priority. A null statement binds nothing.
     */
    public void bindSQLiteStatement(SQLiteStatement stmt) {
        synchronized (mLock) {
            if (stmt != null) {
                stmt.bindString(1, mFilePath);
                stmt.bindLong(2, mStartTime);
                stmt.bindLong(3, mEndTime);
                // The recognized text is stored encrypted through the keystore, and its HMAC form
                // goes to parameter 8.
                stmt.bindString(4, EncryptUtil.getInstance().keystoreEncrypt(mResult));
                // bindString rejects null, so a missing angle or role is stored as an empty
                // string.
                if (mAngle == null) {
                    stmt.bindString(5, "");
                } else {
                    stmt.bindString(5, mAngle);
                }
                if (mRole == null) {
                    stmt.bindString(6, "");
                } else {
                    stmt.bindString(6, mRole);
                }
                stmt.bindLong(7, mTextId);
                stmt.bindString(8, EncryptUtil.getInstance().hmacEncode(mResult));
                stmt.bindString(9, "keystore");
                stmt.bindLong(10, mRolePriority);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!(obj instanceof SpeechResult)) {
            return false;
        }

        SpeechResult speechResult = (SpeechResult) obj;
        // Only start time and file path are compared, matching hashCode. Results with different
        // text or end time for the same segment therefore count as duplicates in sets and maps.
        return this.mStartTime == speechResult.mStartTime && Objects.equals(this.mFilePath, speechResult.mFilePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFilePath, mStartTime);
    }

    @Override
    public String toString() {
        // The recognized text, role and angle are left out.
        return "SpeechResult{" +
                ", mFilePath=" + mFilePath +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                "}";
    }

    /**
     * Collects values through chained setters; any field left unset stays 0 or null.
     */
    public static class Builder {
        private long mTextId;
        private String mFilePath; //录音文件的路径
        private long mStartTime; //同一录音文件的多条语音转文字结果，每条结果的开始时间
        private long mEndTime; //同一录音文件的多条语音转文字结果，每条结果的结束时间
        private String mResult; //语音转文字的结果
        private String mAngle; //语音转文字的角度识别结果
        private String mRole; //角色名字
        private int mRolePriority;

        public Builder setFilePath(String filePath) {
            this.mFilePath = filePath;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.mStartTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.mEndTime = endTime;
            return this;
        }

        public Builder setResult(String result) {
            this.mResult = result;
            return this;
        }

        public Builder setAngle(String angle) {
            this.mAngle = angle;
            return this;
        }

        public Builder setRole(String role) {
            this.mRole = role;
            return this;
        }

        public Builder setRolePriority(int rolePriority) {
            this.mRolePriority = rolePriority;
            return this;
        }

        public Builder setTextId(long textId) {
            this.mTextId = textId;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several results.
         */
        public SpeechResult build() {
            final SpeechResult speechResult = new SpeechResult();
            speechResult.mFilePath = mFilePath;
            speechResult.mStartTime = mStartTime;
            speechResult.mEndTime = mEndTime;
            speechResult.mResult = mResult;
            speechResult.mAngle = mAngle;
            speechResult.mRole = mRole;
            speechResult.mRolePriority = mRolePriority;
            speechResult.mTextId = mTextId;
            return speechResult;
        }
    }
}
