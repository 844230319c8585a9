/*
 * Splits a streamed engine reply into a summary part and a to-do part at the first place a
 * localized title string appears. Until the title is found, each incoming Result is buffered and
 * the joined buffer text is searched. On a match, the text before the title goes to
 * onSummaryResult, the summary is closed, and the text after it goes to onTodoResult; every later
 * chunk then goes straight to the to-do path. isTodoMatched switches between the two modes, and
 * onFinish closes whichever stream is active.
 */
package com.hihonor.hivoice.aigc.listener;

import android.text.TextUtils;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.engine.Listener;
import com.hihonor.hivoice.aigc.engine.Result;
import com.hihonor.hivoice.aigc.engine.Status;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.StringUtils;

import java.util.LinkedList;

public class SummaryTodoListener implements Listener {
    private static final String TAG = "SummaryTodoListener";

    /**
     * Nothing in this class resets it, so one instance handles one reply.
     */
    public boolean isTodoMatched = false;

    /**
     * Buffers chunks that have not been emitted yet, so a title split across several chunks can
     * still be found in the joined text.
     */
    private LinkedList<Result> resultQueue = new LinkedList<>();

    public String match_todo_title_string = ContextUtils.getAppString(R.string.hvc_matcher_tips_to_do);

    public SummaryTodoListener() {
        LogUtils.logInfo(TAG, "SummaryTodoListener:" + match_todo_title_string);
    }

    private String resultQueueToString() {
        // Null entries are skipped, but a null data string is appended as the text "null" by
        // StringBuilder.
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < resultQueue.size(); i++) {
            Result r = resultQueue.get(i);
            if (r != null) {
                message.append(r.getData());
            }
        }
        return message.toString();
    }

    @Override
    public void onFinish(Result result) {
        if (isTodoMatched) {
            onTodoFinished(result);
        } else {
            // No title was found, so the buffered chunks are released in arrival order before the
            // summary is finished.
            while (!resultQueue.isEmpty()) {
                onSummaryResult(resultQueue.poll());
            }
            onSummaryFinished(result);
        }
    }

    @Override
    public void onResult(Result result) {
        if (isTodoMatched) {
            onTodoResult(result);
        } else {
            resultQueue.offer(result);

            // 从头传入的字符串中找出匹配的字符串的坐标
            String inputStr = resultQueueToString();
            int index = inputStr.indexOf(match_todo_title_string);
            if (index > -1) {// 如果存在匹配的字符串，则拆解前半部分返回onSummaryResult，后半部分开启todo
                isTodoMatched = true;
                LogUtils.logInfo(TAG, "onResult, find todo");
                String prefix = StringUtils.substring(inputStr, 0, index);
                String suffix = StringUtils.substring(inputStr, index + match_todo_title_string.length(),
                        inputStr.length());

                // 前半部分返回onSummaryResult
                if (!TextUtils.isEmpty(prefix)) {
                    // The summary part reuses the first buffered Result's metadata and the to-do
                    // part the last one's; copy keeps the queued originals unchanged.
                    Result newResult = resultQueue.getFirst().copy();
                    newResult.setData(prefix.trim());
                    onSummaryResult(newResult);
                }
                // The summary ends as soon as the title is found, with a new SUCCESS Result.
                onSummaryFinished(new Result(Status.SUCCESS));

                // 后半部分返回onTodoResult
                if (!TextUtils.isEmpty(suffix)) {
                    Result newResult = resultQueue.getLast().copy();
                    newResult.setData(suffix.trim());
                    onTodoResult(newResult);
                }
                // The buffer has been fully consumed by the split, so clearing it stops any chunk
                // being emitted twice.
                resultQueue.clear();
            } else { // 如果不存在，则查看缓存队列，队列长度达到匹配字符串长度时，则头部返回onSummaryResult
                // The window counts buffered Results, not characters. With a 3-character title,
                // the third unmatched chunk makes the size 3, and the oldest chunk is released,
                // leaving two.
                if (resultQueue.size() >= match_todo_title_string.length()) {
                    onSummaryResult(resultQueue.poll());
                }
            }
        }
    }

    /**
     * Ignores null and otherwise only logs; subclasses can override it to forward the summary
     * text.
     */
    public void onSummaryResult(Result data) {
        if (data == null) {
            LogUtils.logWarn(TAG, "onSummaryResult result null");
            return;
        }
        // 将摘要返回值向外回调(纯摘要)
        LogUtils.logInfo(TAG, "onSummaryResult:" + data.getData());
    }

    public void onTodoResult(Result data) {
        if (data == null) {
            LogUtils.logWarn(TAG, "onTodoResult result null");
            return;
        }
        // 将todo返回值向外回调(todo)
        LogUtils.logInfo(TAG, "onTodoResult:" + data.getData());
    }

    /**
     * Empty hook called from onFinish after the title has matched.
     */
    public void onTodoFinished(Result result) {
    }

    /**
     * Empty hook. Besides onFinish, onResult also calls it mid-stream with a fresh SUCCESS Result
     * that has no data.
     */
    public void onSummaryFinished(Result result) {
    }
}
