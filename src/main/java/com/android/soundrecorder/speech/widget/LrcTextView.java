/*
 * Shows one transcript row and recolors it while a recording plays. Once attached, the view
 * listens for "update_play_text_color" events from SpeechManager, and each Long play position runs
 * updatePlayLrcColor. That method maps the row's quick tags from the tag cursor to character
 * positions, picks the layout line whose time slice holds the position, and rebuilds the text with
 * color, typeface and tag spans. It also reports the highlighted line and its start time back to
 * SpeechManager, which drives scrolling. setInfo must supply a row first, because events are
 * ignored while none is set, and detaching drops the row and closes the cursor.
 */
package com.android.soundrecorder.speech.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.waveform.observer.EventObserver;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FontManager;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.MultiTag;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.model.local.RecorderTagCursor;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class LrcTextView extends HwTextView implements EventObserver {
    private int mHighlightColor;
    private int mNormalColor;
    private int mTagHighlightColor;
    /**
     * Reused buffer of the tags whose start time falls strictly inside the current row; it is
     * cleared on every recoloring pass.
     */
    private LinkedList<MultiTag> tags = new LinkedList<>();
    /**
     * Owned by this view: loadTag closes the previous cursor before querying a new one, and
     * onDetachedFromWindow closes it.
     */
    private RecorderTagCursor mRecorderTagCursor = null;
    /**
     * mStart, mEnd and mDialogEditText are set together on each touch down and read through the
     * getters below.
     */
    private int mStart;
    private int mEnd;
    private String mDialogEditText;
    private LrcRow mLrcRow;

    public LrcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Takes the highlight, normal and tag colors from theme attributes on Android Q and later, and
     * from app color resources on older releases.
     */
    private void init(Context context) {
        mHighlightColor = AppUtils.isAtLeastQ() ?
                AppUtils.getColorIdByAttributeId(context, android.R.attr.textColorPrimary) :
                        AppUtils.getApp().getColor(R.color.magic_color_text_primary);
        mNormalColor = AppUtils.isAtLeastQ() ?
                AppUtils.getColorIdByAttributeId(context, android.R.attr.textColorSecondary) :
                        AppUtils.getApp().getColor(R.color.magic_color_text_secondary);
        mTagHighlightColor = AppUtils.isAtLeastQ() ?
                AppUtils.getColorIdByAttributeId(context, 33620227) :
                        AppUtils.getApp().getColor(R.color.magic_functional_blue);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering here and removing in onDetachedFromWindow means play-position events arrive
        // only while the view is attached.
        SpeechManager.getInstance().registerObserver(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        SpeechManager.getInstance().removeObserver(this);

        if (mRecorderTagCursor != null) {
            mRecorderTagCursor.close();
        }

        // With no row set, later events and loadTag calls return early.
        mLrcRow = null;
        super.onDetachedFromWindow();
    }

    @Override
    public String[] getObserverEventType() {
        return new String[]{"update_play_text_color"};
    }

    @Override
    public void onChange(String eventType, Object data) {
        // Only Long payloads are used; they carry the current play position.
        if ("update_play_text_color".equals(eventType) && (data instanceof Long)) {
            updatePlayLrcColor((long) data);
        }
    }

    public String getDialogEditText() {
        return mDialogEditText;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    /**
     * Builds the character indices to color for quick tags. A tag is kept only if its start time
     * lies strictly between the row's start and end. It is then mapped by elapsed time over time
     * per character: a row from 0 to 1000 ms with content "abcd" gives 250 ms per character, so a
     * tag at 600 ms lands on index 2. That index is moved off punctuation, replaced by any index
     * already stored on the tag other than -1, and written back to the tag.
     */
    private List<Integer> getQuickTagTextIndex() {
        tags.clear();
        // If the row has no file path, no tags are collected and the list stays empty.
        if (mLrcRow.getFilePath() != null) {
            if (mRecorderTagCursor != null && mRecorderTagCursor.moveToFirst()) {
                do {
                    MultiTag tag = mRecorderTagCursor.getTag();
                    if (tag != null) {
                        long time = tag.getStartInSession();
                        if (mLrcRow.getStartTime() < time && time < mLrcRow.getEndTime()) {
                            tags.add(tag);
                        }
                    }
                } while (mRecorderTagCursor.moveToNext());
            }
        }
        // Single-character content is padded with a space, matching the padding in
        // setHighlightByLine so the indices fit the same text.
        String content = mLrcRow.getContent().length() == 1 ? mLrcRow.getContent() + " " : mLrcRow.getContent();
        long durationPerText = getDurationPerText(content);
        // Integer division gives zero when the row lasts fewer milliseconds than it has
        // characters, or has zero length; no tags are then colored.
        if (durationPerText == 0L) {
            return Collections.emptyList();
        }

        List<Integer> list = new ArrayList<>(tags.size());
        for (MultiTag tag : tags) {
            int index = (int) ((tag.getStartInSession() - mLrcRow.getStartTime()) / durationPerText);
            index = notPunctuation(content, index);
            int realIndex = (int) tag.getQuickTagTextIndex();
            if (realIndex != -1) {
                index = realIndex;
            }
            tag.setQuickTagTextIndex(index);
            // A stored -1 is kept on the tag but shown at index 0.
            if (index == -1) {
                index = 0;
            }

            list.add(index);
        }

        return list;
    }

    /**
     * Colors one character per index with the tag color. Indices past the second-to-last character
     * are clamped to it, so the last character never gets the tag color.
     */
    private void setSpanNext(Iterator<Integer> iterator, SpannableStringBuilder spannable) {
        while (iterator.hasNext()) {
            int index = iterator.next();
            if (index > spannable.length() - 2) {
                index = spannable.length() - 2;
            }
            spannable.setSpan(new ForegroundColorSpan(mTagHighlightColor), index, index + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A null row is ignored and leaves the previous row in place.
     */
    public void setInfo(LrcRow lrcRow) {
        if (lrcRow == null) {
            return;
        }
        mLrcRow = lrcRow;
        setText(lrcRow.getContent());
        loadTag();
    }

    public void loadTag() {
        if (mLrcRow == null) {
            return;
        }
        if (mRecorderTagCursor != null) {
            mRecorderTagCursor.close();
        }
        // The query runs again on every setInfo, so the cursor follows the current row's file
        // path.
        mRecorderTagCursor = NormalRecorderDatabaseHelper.getInstance().queryTags(mLrcRow.getFilePath());
    }

    private void updatePlayLrcColor(long currentPlayPosition) {
        if (mLrcRow == null) {
            return;
        }
        // 在这里就需要去数据库查询是否有快速标记。
        List<Integer> changeTextIndex = getQuickTagTextIndex();
        // The line count comes from the current layout and is zero before the text has been laid
        // out.
        int line = getLineCount();
        // 保证加载的是可见歌词的行
        if (line > 0 && mLrcRow.isInRange(currentPlayPosition)) {
            if (line == 1) {
                // 只有一行时，需要高亮这一行。
                setHighlightByLine(0, changeTextIndex);
                SpeechManager.getInstance().setCurrentHighlightStartTime(mLrcRow.getStartTime());
            } else {
                long frame = mLrcRow.getEndTime() - mLrcRow.getStartTime();

                // A zero-length row would divide by zero in calcHighlightLine, so nothing is
                // changed.
                if (frame == 0L) {
                    return;
                }

                int index = calcHighlightLine(currentPlayPosition);
                setHighlightByLine(index, changeTextIndex);

                long lineOffset = frame / line * index;
                long curhightTime = mLrcRow.getStartTime() + lineOffset;
                SpeechManager.getInstance().setCurrentHighlightStartTime(curhightTime);
            }
        } else {
            // -2 matches no line index, so every line is drawn in the normal color.
            setHighlightByLine(-2, changeTextIndex);
        }
    }

    /**
     * Splits the row's duration evenly across its lines and returns the zero-based line that holds
     * the position. Example: 3 lines, a row from 0 to 3000 ms and position 1500 give ceil(3 * 1500
     * / 3000) - 1 = 1. A position exactly at the row start gives -1, which highlights no line.
     */
    private int calcHighlightLine(long currentPlayPosition) {
        final int totalLine = getLineCount();
        final long frame = mLrcRow.getEndTime() - mLrcRow.getStartTime();
        final long timePassed = currentPlayPosition - mLrcRow.getStartTime();
        return (int) Math.ceil(totalLine * (0.0f + timePassed) / frame) - 1;
    }

    /**
     * Rebuilds the whole text as spans: the chosen line gets the highlight color and the medium
     * typeface, the other lines get the normal color, and quick-tag characters get the tag color.
     * Any line number outside the layout leaves all lines normal.
     */
    private void setHighlightByLine(int highlightLine, List<Integer> changeTextIndex) {
        HwLog.debug("LrcTextView", "setHighlightByLine highlightLine = " + highlightLine);
        Layout layout = getLayout();
        CharSequence seq = getText();
        // Without a layout the line boundaries are unknown, so the text is left unstyled until it
        // has been measured.
        if (layout == null || seq == null) {
            return;
        }

        String text = seq.toString();
        if (text.length() == 1) {
            text += " ";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final int totalLine = layout.getLineCount();

        for (int lineNumber = 0; lineNumber < totalLine; lineNumber++) {
            final int start = layout.getLineStart(lineNumber);
            final int end = layout.getLineEnd(lineNumber);
            final boolean isHighlight = highlightLine == lineNumber;
            if (isHighlight) {
                SpeechManager manager = SpeechManager.getInstance();
                // For a multi-line row, reaching the last line clears the scroll flag, and
                // reaching the first line sends "scroll_to_middle" once until the flag is cleared
                // again.
                if (totalLine > 1) {
                    manager.setCurLrcRowLine(lineNumber);
                    if (highlightLine == totalLine - 1) {
                        manager.setScrollStart(false);
                    } else if (highlightLine == 0 && !manager.getScrollStart()) {
                        manager.notifyObserver("scroll_to_middle");
                        manager.setScrollStart(true);
                    } else {
                        HwLog.debug("LrcTextView", "Do nothing.");
                    }
                } else {
                    manager.setScrollStart(false);
                }
                builder.setSpan(new ForegroundColorSpan(mHighlightColor), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new TypefaceSpan(FontManager.FontType.HW_CHINESE_MEDIUM.getValue()),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(mNormalColor), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (changeTextIndex != null) {
                // Tag spans are added after each line's color span, once per line pass.
                setSpanNext(changeTextIndex.iterator(), builder);
            }
        }
        this.setText(builder);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // On touch down the whole text, from 0 to its length, becomes the dialog range; the event
        // still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            String text = getText().toString();
            mStart = 0;
            mEnd = text.length();
            mDialogEditText = text.substring(mStart, mEnd);
        }
        return super.onTouchEvent(event);
    }

    private long getDurationPerText(String separate) {
        int firstTextLength = separate.length();
        // A length of zero is treated as one to avoid dividing by zero.
        return (mLrcRow.getEndTime() - mLrcRow.getStartTime()) / (firstTextLength == 0 ? 1 : firstTextLength);
    }

    /**
     * Walks back from index to the nearest non-punctuation character, wrapping from 0 to the end,
     * and stops if it returns to its start. The result is then kept within 0..length-2. Example: "ab."
     * with index 2 skips '.' and returns 1.
     */
    private int notPunctuation(String content, int index) {
        // 正则表达式，判断是不是标点符号
        Pattern pattern = Pattern.compile("\\p{P}");

        int length = content.length();
        if (length == 0) {
            return 0;
        }
        int realIndex = index < length ? index : length - 1;
        int startIndex = realIndex;
        boolean matchPunctuation = false;
        do {
            if (matchPunctuation) {
                --realIndex;
                if (realIndex < 0) {
                    realIndex = length - 1;
                }
                if (realIndex == startIndex) {
                    break;
                }
            }
            matchPunctuation = pattern.matcher("" + content.charAt(realIndex)).matches();
        } while (matchPunctuation);

        if (realIndex < 0) {
            realIndex = 0;
        } else if (realIndex >= length - 1) {
            realIndex = length - 2;
        }

        return realIndex;
    }
}
