/*
 * Holds the metadata of one recording file and renders it into a list row. Callers fill the fields
 * through setters, and setFileName also derives the display name used for showing and sorting.
 * bindListItemContainer writes that name into the row, optionally highlights a matched range,
 * shows the duration, and shows the creation time, with a days-left prefix for trashed files. It
 * relies on calculateEllipsis to wrap or shorten long names. Equality uses only path and size, and
 * the nested comparators order lists by display name, creation time or deletion time.
 */
package com.android.soundrecorder.file;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.android.soundrecorder.RecordSearchListActivity;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.hivoice.waveform.utils.TimeUtils;
import com.hihonor.hivoice.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class FileInfo {
    private String mFilePath = null;

    private String mFileName = "";

    /**
     * Size is kept as text and, together with the path, decides equals and hashCode.
     */
    private String mFileSize = null;

    private long mCreateTime = 0;

    private long mDuration = 0;

    /**
     * Only setFileName derives this display name; no setter writes it directly, so it stays empty
     * until a non-empty file name is set.
     */
    private String mShowName = "";

    /**
     * Filled lazily from mCreateTime on the first bind and then reused, so a later setCreateTime
     * does not change the shown time.
     */
    private String mShowTime = null;

    private String mFormat = null;

    private long mRecordMode = -1;

    private long mHasSpeechText = -1;

    private String mAnglePath = "";

    private String mTransferVoice = "";

    private long mIsFileUploaded = 0;

    private long mIsSupportSessionCalibration = 1;

    private String mPinyin;

    private String mFirstLetter;

    private String[] mPinyinArray;

    /**
     * mStart and mEnd form an inclusive character range in mShowName for the search highlight;
     * binding clamps them and stores the clamped values back.
     */
    private int mStart;

    private int mEnd;

    private boolean isFileFromCall = false;

    private boolean isFileFromTrash = false;

    private boolean isFileFromApp = false;

    /**
     * Deletion timestamp in milliseconds, compared against Config.EXPIRATION_TIME to show
     * remaining days; it stays -1 until set.
     */
    private long mDeletedTime = -1;

    private String mDataFrom;

    /**
     * Only measured, to reserve room for the dots on the first line; the appended text is
     * ELLIPSIS_AND_LINE_BREAK.
     */
    private final String ELLIPSIS = "...";

    private final String ELLIPSIS_AND_LINE_BREAK = "...\n";

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        // A null or empty name is ignored, so the stored name and the display name stay unchanged
        // together.
        if (!TextUtils.isEmpty(mFileName)) {
            this.mFileName = mFileName;
            this.mShowName = FileUtils.getFileShowName(mFileName);
        }
    }

    public String getShowName() {
        return mShowName;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String mFileSize) {
        this.mFileSize = mFileSize;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public long getRecordMode() {
        return mRecordMode;
    }

    public void setRecordMode(long mRecordMode) {
        this.mRecordMode = mRecordMode;
    }

    public long getSpeechFlag() {
        return mHasSpeechText;
    }

    public void setSpeechFlag(long mHasSpeechText) {
        this.mHasSpeechText = mHasSpeechText;
    }

    public long getIsSupportSessionCalibration() {
        return mIsSupportSessionCalibration;
    }

    public void setIsSupportSessionCalibration(long mIsSupportSessionCalibration) {
        this.mIsSupportSessionCalibration = mIsSupportSessionCalibration;
    }

    public String getAnglePath() {
        return mAnglePath;
    }

    public long getDeletedTime() {
        return mDeletedTime;
    }

    public void setDeletedTime(long deletedTime) {
        mDeletedTime = deletedTime;
    }

    public String getDataFrom() {
        return mDataFrom;
    }

    public void setDataFrom(String mDataFrom) {
        this.mDataFrom = mDataFrom;
    }

    public void setAnglePath(String mAnglePath) {
        // A null value is ignored and the previous path, initially empty, is kept.
        if (mAnglePath != null) {
            this.mAnglePath = mAnglePath;
        }
    }

    public long getIsFileUploaded() {
        return mIsFileUploaded;
    }

    public void setIsFileUploaded(long isFileUploaded) {
        this.mIsFileUploaded = isFileUploaded;
    }

    public String getTransferVoice() {
        return mTransferVoice;
    }

    public void setTransferVoice(String mTransferVoice) {
        if (mTransferVoice != null) {
            this.mTransferVoice = mTransferVoice;
        }
    }

    public boolean isFileFromCall() {
        return isFileFromCall;
    }

    public void setFileFromCall(boolean isFileFromCall) {
        this.isFileFromCall = isFileFromCall;
    }

    public boolean isFileFromTrash() {
        return isFileFromTrash;
    }

    public void setFileFromTrash(boolean fileFromTrash) {
        isFileFromTrash = fileFromTrash;
    }

    public boolean isFileFromApp() {
        return isFileFromApp;
    }

    public void setFileFromApp(boolean fileFromApp) {
        isFileFromApp = fileFromApp;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        FileInfo fileInfo = (FileInfo) object;
        // Two entries are equal when path and size match; names, times and flags are not compared,
        // matching hashCode.
        if (!mFilePath.equals(fileInfo.mFilePath)) {
            return false;
        } else {
            return Objects.equals(mFileSize, fileInfo.mFileSize);
        }
    }

    @Override
    public int hashCode() {
        int result = mFilePath.hashCode();
        // Uses the same two fields as equals, so equal objects hash alike; a null size contributes
        // 0.
        result = 31 * result + (mFileSize != null ? mFileSize.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FileInfo{" + "mFilePath='" + mFilePath + '\'' + ", mFileName='" + mFileName + '\''
                + ", mFileSize='" + mFileSize + '\'' + ", mCreateTime=" + mCreateTime
                + ", mDuration=" + mDuration + ", mShowName='" + mShowName + '\'' + ", mShowTime='"
                + mShowTime + '\'' + ", mFormat='" + mFormat + '\'' + ", mRecordMode=" + mRecordMode
                + ", mHasSpeechText=" + mHasSpeechText + ", mAnglePath='" + mAnglePath + '\''
                + ", mTransferVoice='" + mTransferVoice + '\''
                + ", mIsSupportSessionCalibration='" + mIsSupportSessionCalibration + '\''
                + ", mIsFileUploaded=" + mIsFileUploaded + ", mPinyin='" + mPinyin + '\''
                + ", mFirstLetter='" + mFirstLetter + '\'' + ", mPinyinArray="
                + Arrays.toString(mPinyinArray) + ", mStart=" + mStart + ", mEnd=" + mEnd + '}';
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    public String getFirstLetter() {
        return mFirstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.mFirstLetter = firstLetter;
    }

    public String[] getPinyinArray() {
        // Returns a copy, or an empty array instead of null, so callers cannot alter the stored
        // array.
        if (mPinyinArray == null) {
            return new String[0];
        } else {
            return mPinyinArray.clone();
        }
    }

    public void setPinyinArray(String[] pinyinArray) {
        if (pinyinArray == null) {
            mPinyinArray = null;
        } else {
            // Stores a copy so later changes to the caller's array do not reach this object.
            mPinyinArray = pinyinArray.clone();
        }
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        this.mStart = start;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        this.mEnd = end;
    }

    public void bindListItemContainer(Context context, int matchType, HwTextView fileName,
                                      HwTextView fileDuration, HwTextView fileCreateTime,
                                      int listWidth) {
        // If any view or the context is missing, the row is left untouched.
        if (context == null || fileName == null || fileDuration == null || fileCreateTime == null) {
            return;
        }
        fileName.setText(calculateEllipsis(fileName, mShowName, fileDuration, listWidth));
        // For non-Chinese locales on the search screen, the wrapped text is replaced by the plain
        // name cut at the end by the view.
        if (!PreferenceUtil.isChinese() && context instanceof RecordSearchListActivity) {
            fileName.setEllipsize(TextUtils.TruncateAt.END);
            fileName.setText(mShowName);
        }
        if (matchType == 1) {
            SpannableString spannableString = new SpannableString(mShowName);
            // Clamping keeps the span inside the name. Example: name "abc", start -2, end 5 gives
            // start 0, end 2, and the span 0..3 covers the whole name.
            if (mStart < 0) {
                mStart = 0;
            }
            if (mEnd >= spannableString.length()) {
                mEnd = spannableString.length() - 1;
            }
            if (mEnd < mStart) {
                mEnd = mStart;
            }
            // Highlight color for the matched part of the name, taken from the theme attribute on Q and later
            int highlightTextColor =
                    AppUtils.isAtLeastQ() ? AppUtils.getColorIdByAttributeId(context,
                            33620227) : AppUtils.getApp().getColor(
                            R.color.magic_functional_blue);
            // The end index is inclusive, hence mEnd + 1 for the exclusive span end.
            spannableString.setSpan(new ForegroundColorSpan(highlightTextColor), mStart, mEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileName.setText(spannableString);
        }

        // A zero duration hides the duration view instead of showing a zero time.
        if (mDuration == 0) {
            fileDuration.setVisibility(View.GONE);
        } else {
            fileDuration.setText(TimeUtils.secToTime(mDuration));
            fileDuration.setContentDescription(TimeUtils.formatDuration(mDuration));
            fileDuration.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(mShowTime)) {
            mShowTime = TimeUtils.formatFileCreateTime(context, mCreateTime);
        }

        String time = "";
        if (isFileFromTrash) {
            // Remaining time is the expiration period minus time since deletion. toDays truncates
            // and +1 rounds up, so 2.5 days left shows as 3; the count also picks the plural form.
            long millisecondsDiff = Config.EXPIRATION_TIME - (System.currentTimeMillis() -
                    getDeletedTime());
            int days = (int) (TimeUnit.MILLISECONDS.toDays(millisecondsDiff) + 1);
            time = AppUtils.getApp().getResources().getQuantityString(
                    com.hihonor.soundrecorder.R.plurals.expiration_days, days, days) + " | ";
        }

        fileCreateTime.setText(time + mShowTime);
    }

    public String calculateEllipsis(HwTextView hwTextView, String text, HwTextView fileDuration,
                                    int listWidth) {
        // Chinese locales and empty or null text are returned unchanged, with no wrapping.
        if (hwTextView == null || text == null || text.isEmpty() || PreferenceUtil.isChinese()) {
            return text;
        }
        Paint paint = fileDuration.getPaint();
        // Reserves room for the duration text as drawn by the duration view, plus two fixed
        // spacings beside it.
        float duration = paint.measureText(TimeUtils.secToTime(mDuration));
        Resources resources = AppUtils.getResources();
        if (resources == null) {
            return text;
        }
        duration += resources.getDimensionPixelOffset(
                R.dimen.magic_dimens_element_horizontal_small) + resources.getDimensionPixelOffset(
                com.hihonor.soundrecorder.R.dimen.dimen_40dp);
        int paddingStart = resources.getDimensionPixelOffset(R.dimen.magic_dimens_default_start);
        int paddingEnd = resources.getDimensionPixelOffset(R.dimen.magic_dimens_default_end);
        int margin = resources.getDimensionPixelOffset(R.dimen.magic_dimens_element_horizontal_middle_2);
        int paddingLeftRight = hwTextView.getPaddingLeft() + hwTextView.getPaddingRight();
        // One line's width: list width minus start and end padding, the duration area, two margins
        // and the name view's own padding.
        float maxWidth = listWidth - paddingStart - paddingEnd - duration - margin * 2 - paddingLeftRight;
        paint = hwTextView.getPaint();

        float totalWidth = paint.measureText(text);
        float ellipsisWidth = paint.measureText(ELLIPSIS);
        StringBuilder newText = new StringBuilder();
        StringBuilder endText = new StringBuilder();
        float endWidth = 0f;

        // When the name fits in two lines, a line break goes before the first character that
        // overflows and the rest follows as is. Example: maxWidth 100 and characters 30 wide each:
        // the fourth reaches 120, so the break comes after three characters.
        if (totalWidth <= 2 * maxWidth) {
            float currentWidth = 0f;
            int len;
            for (len = 0; len < text.length(); len++) {
                char c = text.charAt(len);
                currentWidth += paint.measureText(String.valueOf(c));
                if (currentWidth > maxWidth) {
                    newText.append('\n');
                    break;
                }
                newText.append(c);
            }
            newText.append(text.substring(len));
        } else {
            // Longer names lose their middle. The first line keeps leading characters that fit
            // together with "...", then breaks. The second line is built from the end.
            float leftWidth = 0f;
            int leftLen = 0;
            for (; leftLen < text.length(); leftLen++) {
                char c = text.charAt(leftLen);
                float currentWidth = paint.measureText(String.valueOf(c));
                // The ellipsis width is counted on every step, so "..." always fits after the kept
                // characters.
                if (leftWidth + ellipsisWidth + currentWidth > maxWidth) {
                    newText.append(ELLIPSIS_AND_LINE_BREAK);
                    break;
                }
                newText.append(c);
                leftWidth += currentWidth;
            }
            // Walks backwards from the last character, prepending while the tail fits one line. It
            // stops before leftLen, so the head and tail never share a character.
            for (int endIndex = text.length() - 1; endIndex > leftLen; endIndex--) {
                char c = text.charAt(endIndex);
                endWidth += paint.measureText(String.valueOf(c));
                if (endWidth > maxWidth) {
                    break;
                }
                endText.insert(0, c);
            }
            newText.append(endText);
        }
        return newText.toString();
    }

    public static class ItemNameComparator implements Comparator<FileInfo>, Serializable {
        /**
         * Created once per class load with the default locale; a later locale change does not
         * update the sort order.
         */
        private static final Collator mCollator = Collator.getInstance(Locale.getDefault());

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Locale-aware order of display names rather than raw character order.
            return mCollator.compare(lhs.mShowName, rhs.mShowName);
        }
    }

    public static class ItemComparator implements Comparator<FileInfo>, Serializable {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Comparing rhs to lhs gives descending order, so newer recordings come first.
            return new Date(rhs.mCreateTime).compareTo(new Date(lhs.mCreateTime));
        }
    }

    public static class ItemDeletimeDComparator implements Comparator<FileInfo>, Serializable {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Equal deletion times compare as 0. Otherwise the larger, more recent time sorts
            // first.
            if (Objects.equals(lhs.getDeletedTime(), rhs.getDeletedTime())) {
                return 0;
            }
            return lhs.getDeletedTime() > rhs.getDeletedTime() ? -1 : 1;
        }
    }
}
