/*
 * Runs the AI summary panel for voice notes. A chosen template and a transcript become a Task. The
 * code checks the cache, length and network, posts the task to AIGCAgent, streams the chunks into
 * AiSummaryLayout, and saves the finished render through SummaryDataStorage. Foreground runs start
 * in startAiSummary, move to a worker thread, and hop back to the main thread for view work.
 * postAISummaryBackground applies similar checks and hands the task to AISummaryBackgroundManager
 * instead. The request callbacks, close paths and report helpers share mCurrentTask, mResultData
 * and the streaming flag; the report helpers read saved task data back from storage. bindView must
 * come before any method that touches the view.
 */
package com.hihonor.hivoice.aigc.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.engine.AIGCAgent;
import com.hihonor.hivoice.aigc.engine.Listener;
import com.hihonor.hivoice.aigc.engine.MinutesTask;
import com.hihonor.hivoice.aigc.engine.Result;
import com.hihonor.hivoice.aigc.engine.ServiceError;
import com.hihonor.hivoice.aigc.engine.Status;
import com.hihonor.hivoice.aigc.engine.Task;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.aigc.entity.AiBlockData;
import com.hihonor.hivoice.aigc.listener.SummaryTaskListener;
import com.hihonor.hivoice.aigc.storage.EmptyDataStorage;
import com.hihonor.hivoice.aigc.storage.FileDataSource;
import com.hihonor.hivoice.aigc.storage.IDataSource;
import com.hihonor.hivoice.aigc.storage.SummaryDataStorage;
import com.hihonor.hivoice.aigc.utils.AIgcUtils;
import com.hihonor.hivoice.aigc.view.AiSummaryContentView;
import com.hihonor.hivoice.aigc.view.AiSummaryLayout;
import com.hihonor.hivoice.aigc.view.MeetListPopWindow;
import com.hihonor.hivoice.asr.entity.JsAsrItem;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.layout.IVoiceLayout;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.NumberUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.ToastUtil;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.hivoice.webview.AIGCJsAndroidInterface;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopupWindow;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

public class AISummaryManager {
    /**
     * Template ids for the five meeting summary styles. The pop menu indexes this array by clicked
     * position, and the panel buttons call setSelected with the same order 0 to 4, so menu rows,
     * button indices and this array must stay aligned.
     */
    private static final String[] QUESTION_TYPE_SUMMARY = {"note-summary-regular-report",
            "note-summary-brainstorming", "note-summary-interview",
            "note-summary-training-improvement", "note-summary-presentation-meeting",};

    /**
     * Character cap used as the default maximum in ContentLimitProvider and as the length passed
     * to Task.updateContent when input is too long.
     */
    private static final int LARGEST_WORDS_FOR_AI_SUMMARY = 100000;
    private static final String TAG = "AISummaryManager";
    private static final String KEY_MODEL_NAME = "modelName";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_TEMPLATE_ID = "templateId";
    private static final String KEY_TASK_DATA = "taskData";
    private final Context mContext;
    private AiSummaryLayout mAiSummaryContainerView;
    private IVoiceLayout mVoiceLayout;
    private Task mCurrentTask;
    private ErrorListener mErrorListener;
    /**
     * True while nothing is streaming. onStart and the flow listener set it false when generation
     * begins. Finish, cancel, failure and every close path set it back to true. closeWithAnimation
     * reads it to decide whether to ask before discarding.
     */
    private boolean mIsMarkdownFlowingShowFinished = true;
    /**
     * Output size from calculateStrLength; set in onFinish and read by reportYoYoEnd as the output
     * word count.
     */
    private int mTotalCharNumbers;
    private PopupWindow.OnDismissListener mDismissListener;
    private AiSummaryLayout.FunctionClickListener mOuterListener;
    /**
     * -1 means no start time has been recorded, and reportYoYoEnd then skips its report. Both
     * times are written on the main thread, and constuctSaveData copies them into the saved task
     * data.
     */
    private long mStartTimeOfYoYo = -1L;
    private long mEndTimeOfYoYo = -1L;
    private String mModelName = "";
    /**
     * Streamed chunks of the current run joined together, reset to "" before each request. Its
     * length feeds the output count and the result count in ErrorInfo.
     */
    private String mResultData;
    /**
     * Starts as a no-op and setOnShowListener ignores null, so onShow is always callable without a
     * null check.
     */
    private OnShowListener mOnShowListener = new OnShowListener() {};
    /**
     * Default limit handler: shows a long toast when the transcript is too short or too long,
     * using plural wording only for the call summary template.
     */
    private ContentLimitListener mContentLimitListener = new ContentLimitListener() {
        @Override
        public void insufficient(Task task, int limit) {
            // Only the call template puts limit into the message. For other templates,
            // insufficient ignores limit and exceed formats it into the text.
            if (task.getTemplateId().equals("call-summary-normal")) {
                Toast.makeText(mContext, mContext.getResources()
                        .getQuantityString(R.plurals.hvc_ai_meeting_insufficient, limit, limit),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext,
                        mContext.getResources()
                                .getString(R.string.generate_minutes_min_words),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void exceed(Task task, int limit) {
            if (task.getTemplateId().equals("call-summary-normal")) {
                Toast.makeText(mContext, mContext.getResources()
                        .getQuantityString(R.plurals.hvc_ai_meeting_exceed, limit, limit),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext,
                        mContext.getResources()
                                .getString(R.string.generate_minutes_max_words, limit),
                        Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Default limits are a 20-character minimum for MinutesTask, 50 for other tasks, and
     * LARGEST_WORDS_FOR_AI_SUMMARY as the maximum. setContentLimitProvider can replace it.
     */
    private ContentLimitProvider mContentLimitProvider = new ContentLimitProvider();
    /**
     * Starts on EmptyDataStorage. The folder constructor and setDataSource replace it with a
     * storage that wraps a real data source. Every read and write in this class goes through its
     * dataSource.
     */
    public SummaryDataStorage mSummaryDataStorage = new SummaryDataStorage(new EmptyDataStorage());
    /**
     * Handles the template buttons of the choose page. The prompt view and its preview view both
     * start the same template. If the pop menu is a MeetListPopWindow, it is marked with that
     * template's index in QUESTION_TYPE_SUMMARY so the menu shows the current choice.
     */
    private View.OnClickListener onBottomSheetSumPromptListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.aigc_summary_prompt_regular
                    || viewId == R.id.layout_preview_regular) {
                handleSummaryTask("note-summary-regular-report");
                if (mAiSummaryContainerView.getAiSumPopMenu()
                        instanceof MeetListPopWindow) {
                    ((MeetListPopWindow) mAiSummaryContainerView.getAiSumPopMenu()).setSelected(
                            0);
                }
            } else if (viewId == R.id.aigc_summary_prompt_brain
                    || viewId == R.id.layout_preview_brain) {
                handleSummaryTask("note-summary-brainstorming");
                if (mAiSummaryContainerView.getAiSumPopMenu()
                        instanceof MeetListPopWindow) {
                    ((MeetListPopWindow) mAiSummaryContainerView.getAiSumPopMenu()).setSelected(
                            1);
                }
            } else if (viewId == R.id.aigc_summary_prompt_interview
                    || viewId == R.id.layout_preview_interview) {
                handleSummaryTask("note-summary-interview");
                if (mAiSummaryContainerView.getAiSumPopMenu()
                        instanceof MeetListPopWindow) {
                    ((MeetListPopWindow) mAiSummaryContainerView.getAiSumPopMenu()).setSelected(
                            2);
                }
            } else if (viewId == R.id.aigc_summary_prompt_training
                    || viewId == R.id.layout_preview_training) {
                handleSummaryTask("note-summary-training-improvement");
                if (mAiSummaryContainerView.getAiSumPopMenu()
                        instanceof MeetListPopWindow) {
                    ((MeetListPopWindow) mAiSummaryContainerView.getAiSumPopMenu()).setSelected(
                            3);
                }
            } else if (viewId == R.id.aigc_summary_prompt_presentation
                    || viewId == R.id.layout_preview_presentation) {
                handleSummaryTask("note-summary-presentation-meeting");
                if (mAiSummaryContainerView.getAiSumPopMenu()
                        instanceof MeetListPopWindow) {
                    ((MeetListPopWindow) mAiSummaryContainerView.getAiSumPopMenu()).setSelected(
                            4);
                }
            }
        }
    };
    /**
     * Handles the action row under a generated summary. Returning true means the action was
     * consumed here; only regenerate returns true, while like, dislike and report return false.
     */
    private AiSummaryLayout.PopWindowCallback mPopWindowCallback = new AiSummaryLayout.PopWindowCallback() {
        @Override
        public boolean onClick(final HnListPopupWindow popupWindow, View anchorView,
                AiSummaryContentView.ItemDataWrapper viewData) {
            if (viewData == null) {
                return false;
            }
            String operationId = viewData.getOperationId();
            LogUtils.logInfo(TAG, "onClick operationId:" + operationId);
            // Regenerate dismisses the popup and reruns mCurrentTask with regenerate set, so the
            // cached result is skipped. It then reports event 891 with the task's scene value.
            if ("content-reshow".equals(viewData.getOperationId())) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // This private overload bypasses the background-running check that the public
                // startAiSummary performs.
                startAiSummary(mCurrentTask, true);
                Context context = mContext;
                int scenes = getTaskScenes(mCurrentTask);
                if (context == null) {
                    LogUtils.logError("NoteReporterUtils", "reportAigcRegenerate context null.");
                } else {
                    LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                    params.put("AIGC_SCENES", scenes);
                    params.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                    NoteReporterUtils.reportOnceEventWithMap(context, 891, params, true);
                }
                return true;
            } else if ("content-like".equals(viewData.getOperationId())) {
                // The popup closes 600 ms later, posted on the anchor view. The like toggle and
                // its report go ahead at once.
                anchorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }, 600);
                final String result;
                // The item status is the state before this click. "1" is reported as 1 and stored
                // as "0"; any other value is reported as 0 and stored as "1". Clicking twice
                // therefore returns to the starting state.
                if ("1".equals(viewData.status)) {
                    reportLikeStatus(1, "NA");
                    result = "0";
                } else {
                    reportLikeStatus(0, "NA");
                    result = "1";
                }
                // The storage write runs on the worker pool, and mCurrentTask is read when the
                // runnable executes, not when it is posted.
                ThreadPoolManager.INSTANCE.postRunnable(() -> {
                    mSummaryDataStorage.dataSource.updateLikeStatus(mCurrentTask.getTemplateId(),
                            result);
                });
                return false;
            } else if ("content-dislike".equals(viewData.getOperationId())) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                final String result;
                // Dislike toggles between "2" and "0". Undoing a dislike reports 3, while setting
                // one only stores "2" here. The status-2 report with a reason comes from
                // mFunctionClickListener when a dislike panel operation arrives.
                if ("2".equals(viewData.status)) {
                    reportLikeStatus(3, "NA");
                    result = "0";
                } else {
                    result = "2";
                }
                ThreadPoolManager.INSTANCE.postRunnable(() -> {
                    mSummaryDataStorage.dataSource.updateLikeStatus(mCurrentTask.getTemplateId(),
                            result);
                });
                return false;
            } else if ("content-report".equals(operationId)) {
                reportInformationPraiseAIGC();
            }
            return false;
        }

        @Override
        public void onCreatePopItems(List<AiSummaryContentView.ItemDataWrapper> popWindowItems) {}
    };

    /**
     * Counts output characters without bold markers: "**Title** text" has 14 characters but counts
     * as 10. Returns 0 when no result data exists.
     */
    private int calculateStrLength() {
        if (mResultData == null) {
            return 0;
        }
        return mResultData.replace("**", "").length();
    }

    /**
     * Runs on the worker pool. It reads the saved JSON for the current template back from storage
     * and fills event 801 from its taskData block, which constuctSaveData wrote when the render
     * finished. This class passes goodStatus values 0, 1, 2 and 3.
     */
    private void reportLikeStatus(final int goodStatus, final String reason) {
        LogUtils.logInfo(TAG, "reportLikeStatus:" + goodStatus);
        ThreadPoolManager.INSTANCE.postRunnable(() -> {
            LogUtils.logInfo(TAG, "reportLikeStatus execute " + mCurrentTask.getTemplateId());
            String savedData = mSummaryDataStorage.dataSource.getData(mCurrentTask.getTemplateId());
            JsonObject object = JsonUtils.parseJsonObject(savedData);
            JsonObject taskData = getSavedTaskData(object);
            if (taskData == null) {
                LogUtils.logError(TAG,
                        "reportLikeStatus, saved task data null," + (object == null ? "null" : "not null"));
            }
            Context context = mContext;
            int scenes = getTaskScenes(mCurrentTask);
            String modelName = JsonUtils.getString(taskData, KEY_MODEL_NAME, "");
            // constuctSaveData stores the times as decimal strings, so they are parsed back here.
            // A saved start of "1000" and end of "4500" are sent as 1000 and 4500.
            long startTime = NumberUtils.parseLong(JsonUtils.getString(taskData, KEY_START_TIME, ""));
            long endTime = NumberUtils.parseLong(JsonUtils.getString(taskData, KEY_END_TIME, ""));
            String templateId = JsonUtils.getString(taskData, KEY_TEMPLATE_ID, "");
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportInformationPraiseAIGC context null.");
            } else {
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("AIGC_SCENES", scenes);
                params.put("IS_GOOD", goodStatus);
                params.put("BAD_REASON", reason);
                params.put("CONVERSATION_ID", "");
                params.put("MODEL_NAME", modelName);
                params.put("START_TIME", startTime);
                params.put("END_TIME", endTime);
                params.put("AIGC_MEETING_TEMPLATE", templateId);
                params.put("FORMAT_THEME_TYPE", 0);
                params.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                NoteReporterUtils.reportOnceEventWithMap(context, 801, params, true);
            }
        });
    }

    public void setContentLimitListener(
            ContentLimitListener listener) {
        mContentLimitListener = listener;
    }

    /**
     * Returns the nested taskData object of a parsed summary, or null when the JSON did not parse
     * or has no taskData member.
     */
    private JsonObject getSavedTaskData(JsonObject object) {
        if (object == null || TextUtils.isEmpty(KEY_TASK_DATA)) {
            return null;
        }
        return object.getAsJsonObject(KEY_TASK_DATA);
    }

    /**
     * Same read-back as reportLikeStatus, but sends event 802 with IS_SUBMIT 1 in place of the
     * like fields.
     */
    private void reportInformationPraiseAIGC() {
        LogUtils.logInfo(TAG, "reportInformationPraiseAIGC");
        ThreadPoolManager.INSTANCE.postRunnable(() -> {
            LogUtils.logInfo(TAG, "reportInformationPraiseAIGC execute");
            String savedData = mSummaryDataStorage.dataSource.getData(mCurrentTask.getTemplateId());
            JsonObject object = JsonUtils.parseJsonObject(savedData);
            JsonObject taskData = getSavedTaskData(object);
            if (taskData == null) {
                LogUtils.logError(TAG, "reportInformationPraiseAIGC, saved task data null,"
                        + (object == null ? "null" : "not null"));
            }
            Context context = mContext;
            int scenes = getTaskScenes(mCurrentTask);
            String modelName = JsonUtils.getString(taskData, KEY_MODEL_NAME, "");
            long startTime = NumberUtils.parseLong(JsonUtils.getString(taskData, KEY_START_TIME, ""));
            long endTime = NumberUtils.parseLong(JsonUtils.getString(taskData, KEY_END_TIME, ""));
            String templateId = JsonUtils.getString(taskData, KEY_TEMPLATE_ID, "");
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportInformationComplainAIGC context null.");
            } else {
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("AIGC_SCENES", scenes);
                params.put("IS_SUBMIT", 1);
                params.put("CONVERSATION_ID", "");
                params.put("MODEL_NAME", modelName);
                params.put("START_TIME", startTime);
                params.put("END_TIME", endTime);
                params.put("AIGC_MEETING_TEMPLATE", templateId);
                params.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                NoteReporterUtils.reportOnceEventWithMap(context, 802, params, true);
            }
        });
    }

    /**
     * Keeps the default storage built on EmptyDataStorage until setDataSource replaces it.
     */
    public AISummaryManager(Context context) {
        mContext = context;
    }

    /**
     * Backs storage with a FileDataSource rooted at storageFolder.
     */
    public AISummaryManager(Context context, File storageFolder) {
        mContext = context;
        mSummaryDataStorage = new SummaryDataStorage(new FileDataSource(storageFolder));
    }

    /**
     * A null source is ignored, so mSummaryDataStorage is never null. Each non-null source gets a
     * new SummaryDataStorage wrapper.
     */
    public void setDataSource(IDataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        mSummaryDataStorage = new SummaryDataStorage(dataSource);
    }

    @NonNull
    public SummaryDataStorage getDataStorage() {
        return mSummaryDataStorage;
    }

    /**
     * Must be called before the start, choose, pop-menu and streaming paths, most of which use the
     * view without a null check.
     */
    public void bindView(AiSummaryLayout view) {
        mAiSummaryContainerView = view;
    }

    /**
     * 取消Ai总结任务
     */
    public void cancleTask() {
        // The agent cancels by task key. The flag is reset even with no task, so later close calls
        // take the path without the dialog.
        if (mCurrentTask != null) {
            AIGCAgent.getInstance(mContext).cancelTask(mCurrentTask.getKey());
        }
        mIsMarkdownFlowingShowFinished = true;
    }

    /**
     * 返回Markdown流式展示是否已结束
     */
    public boolean isMarkdownFlowingShowFinished() {
        return mIsMarkdownFlowingShowFinished;
    }

    /**
     * Notifies the dismiss listener 147 ms later through the main handler, after the caller's own
     * close call has run.
     */
    private void onClose() {
        MainHandler.postDelayed(() -> {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
        }, 147);
    }

    /**
     * 关闭Ai总结
     */
    public void closeImmediately() {
        if (mAiSummaryContainerView == null) {
            LogUtils.logWarn(TAG, "closeImmediately view is null");
            return;
        }
        // Both branches close at once with no dialog. While streaming is active, the agent task is
        // cancelled first. onClose is scheduled before the view closes.
        MainHandler.runOnMainThread(() -> {
            onClose();
            if (isMarkdownFlowingShowFinished()) {
                mIsMarkdownFlowingShowFinished = true;
                mAiSummaryContainerView.closeImmediately();
            } else {
                if (mCurrentTask != null) {
                    AIGCAgent.getInstance(mContext).cancelTask(mCurrentTask.getKey());
                }
                mIsMarkdownFlowingShowFinished = true;
                mAiSummaryContainerView.closeImmediately();
            }
        });
    }

    /**
     * 带动画关闭Ai总结，生成中时先弹窗确认放弃
     */
    public void closeWithAnimation() {
        if (mAiSummaryContainerView == null) {
            LogUtils.logWarn(TAG, "closeWithAnimation view is null");
            return;
        }
        MainHandler.runOnMainThread(() -> {
            // Idle case: closes, restores accessibility importance under the parent (mode 1
            // restores the saved values), then schedules the dismiss callback.
            if (isMarkdownFlowingShowFinished()) {
                mIsMarkdownFlowingShowFinished = true;
                mAiSummaryContainerView.closeWithAnimation();
                setTalkbackFocusOnlyInTarget((ViewGroup) mAiSummaryContainerView.getParent(),
                        mAiSummaryContainerView, 1);
                onClose();
                return;
            }
            // The dialog needs an activity resolved from the view. Without one, the close is
            // dropped and generation keeps running.
            Context activity = UiUtils.getActivity(mAiSummaryContainerView);
            if (activity == null) {
                LogUtils.logWarn(TAG, "closeWithAnimation activity is null");
                return;
            }
            Runnable discardAction = () -> {
                if (mCurrentTask != null) {
                    AIGCAgent.getInstance(mContext).cancelTask(mCurrentTask.getKey());
                }
                mIsMarkdownFlowingShowFinished = true;
                mAiSummaryContainerView.closeWithAnimation();
                setTalkbackFocusOnlyInTarget((ViewGroup) mAiSummaryContainerView.getParent(),
                        mAiSummaryContainerView, 1);
                onClose();
            };
            // The dialog is not cancelable, so only its buttons close it. Cancel leaves generation
            // running. Discard runs discardAction, which cancels the agent task and then closes
            // the same way as the idle case.
            AlertDialog dialog = new AlertDialog.Builder(activity, 33947691)
                    .setMessage(activity.getString(R.string.hvc_aigc_abandon_request))
                    .setCancelable(false)
                    .setNegativeButton(activity.getString(R.string.cancel), null)
                    .setPositiveButton(activity.getString(R.string.hvc_discard_change),
                            (dialogInterface, which) -> discardAction.run())
                    .create();
            dialog.show();
            // AlertDialog creates its buttons when shown, so the colors are set after show(); the
            // null checks cover a missing button.
            TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(activity.getColor(R.color.hivoice_active_color));
            }
            TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(activity.getColor(R.color.hivoice_active_color));
            }
        });
    }

    /**
     * Starts a fresh run. It rejects a null task or an empty template, and it refuses while
     * AISummaryBackgroundManager is running a task for the same note uuid, toasting only for the
     * call template. Otherwise the work moves to a worker thread with regenerate false, so a
     * cached result can be reused.
     */
    public void startAiSummary(Task task) {
        if (task == null || TextUtils.isEmpty(task.getTemplateId())) {
            LogUtils.logWarn(TAG, "startSummary task is invalid");
            return;
        }
        if (AISummaryBackgroundManager.getInstance().isTaskRunning(task.getNoteUuid())) {
            LogUtils.logWarn(TAG, "startSummary task is running");
            showTaskRunningToast(task);
            return;
        }
        startAiSummary(task, false);
    }

    private void startAiSummary(Task task, boolean regenerate) {
        ThreadPoolManager.INSTANCE.postRunnable(() -> startAiSummaryInWorkThread(task, regenerate));
    }

    /**
     * Other templates get no toast, only the caller's log line.
     */
    private void showTaskRunningToast(@NonNull Task task) {
        if ("call-summary-normal".equals(task.getTemplateId())) {
            // 当前有通话录音转录AI会议纪要在生成中，请稍后再试
            ToastUtil.getInstance()
                    .showResourceToast(mContext, R.string.hvc_ai_summary_generating_retry);
        }
    }

    /**
     * Stamps the start time on the main thread and reports event 803 with the input length. The
     * caller has already set mCurrentTask to this task, so the length is this task's content.
     */
    private void recordStart(String templateId, int regenerate) {
        MainHandler.runOnMainThread(() -> {
            mStartTimeOfYoYo = System.currentTimeMillis();
        });
        Context context = mContext;
        int modalContentLength = getTaskContentLength();
        if (context == null) {
            LogUtils.logError("NoteReporterUtils", "reportInformationMeetSummary context null.");
        } else {
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("AIGC_MEETING_TEMPLATE", templateId);
            params.put("WORD_NUMBER", modalContentLength);
            params.put("IS_RE_GENERATE", regenerate);
            params.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
            NoteReporterUtils.reportOnceEventWithMap(context, 803, params, true);
        }
    }

    /**
     * Returns 0 when there is no current task; the content length goes through
     * StringUtils.safeLength.
     */
    private int getTaskContentLength() {
        return mCurrentTask == null ? 0 : StringUtils.safeLength(mCurrentTask.getContent());
    }

    /**
     * Runs on a pool thread. The steps go in this order: validate; set the shared run state;
     * install view listeners; show a cached success unless regenerating; check length limits;
     * check the network; record the start; check the language; post the request. Empty content
     * stops early with insufficient and a limit of 50.
     */
    private void startAiSummaryInWorkThread(Task task, boolean regenerate) {
        LogUtils.logInfo(TAG, "startSummary");

        if (mContext == null) {
            LogUtils.logWarn(TAG, "startSummary context is null");
            return;
        }
        LogUtils.logInfo(TAG, "startAiSummaryInWorkThread called：" + StringUtils.safeLength(
                task.getContent()));
        if (TextUtils.isEmpty(task.getTemplateId())) {
            LogUtils.logWarn(TAG, "startSummary task is invalid");
            return;
        }

        if (TextUtils.isEmpty(task.getContent())) {
            LogUtils.logWarn(TAG, "startSummary content is null");
            MainHandler.post(() -> mContentLimitListener.insufficient(task, 50));

            return;
        }

        // Run state is reset before the cache check, so showing a cached result also clears the
        // previous run's chunks and model name.
        mResultData = "";
        mModelName = "";
        mCurrentTask = task;
        String existedData = mSummaryDataStorage.dataSource.getData(task.getTemplateId());

        // 总结结果通用的监听器
        setAiSummaryListener(task.getTemplateId());

        // The cache is used only when not regenerating and the saved JSON has status "success";
        // any other status falls through to a fresh request.
        if (!regenerate && !TextUtils.isEmpty(existedData)) {
            JsonObject object = JsonUtils.parseJsonObject(existedData);
            String finishStatus = JsonUtils.getString(object, "status", "");
            LogUtils.logInfo(TAG, "startSummary finishStatus:" + finishStatus);
            if ("success".equals(finishStatus)) {
                // The stored object is patched on the main thread. If it has no content member,
                // content is filled from markdown before rendering, the mirror of saveData, which
                // fills markdown from content.
                MainHandler.runOnMainThread( () -> {
                    // 缺少content时使用markdown内容
                    if (object != null && !object.has("content")) {
                        JsonElement markdownElement = object.get("markdown");
                        if (markdownElement != null) {
                            object.add("content", markdownElement);
                        }
                    }
                    mAiSummaryContainerView.showPage(task.getTemplateId());
                    mAiSummaryContainerView.renderHistoryData(JsonUtils.toJsonString(object));
                    mOnShowListener.onShow();
                });
                return;
            }
        }
        // Length checks run after the cache, so a cached result shows even for short content. With
        // the default provider, a 30-character MinutesTask passes (minimum 20) but a 30-character
        // plain task stops here (minimum 50). A 120000-character task continues after the exceed
        // toast and updateContent(100000).
        if (task.getContent().length() < mContentLimitProvider.getContentMinLimit(task)) {
            MainHandler.post(() -> mContentLimitListener.insufficient(task, 50));
            LogUtils.logWarn(TAG, "content length is insufficient");
            return;
        } else if (task.getContent().length()
                > mContentLimitProvider.getContentMaxLimit(task)) {
            // Too-long input is not rejected: the toast is posted and the task continues after
            // updateContent(LARGEST_WORDS_FOR_AI_SUMMARY).
            MainHandler.post( () -> mContentLimitListener.exceed(task,
                    LARGEST_WORDS_FOR_AI_SUMMARY));

            task.updateContent(LARGEST_WORDS_FOR_AI_SUMMARY);
            LogUtils.logWarn(TAG, "content length exceed");
        }

        // When offline, it shows a toast, sends an error with type NET_ERROR and result count 0,
        // reports a failure with the same sub-code, and makes no request.
        if (!NetWorkUtils.isActiveNetworkAvailable(mContext)) {
            LogUtils.logError(TAG, "network error, do not try to get from cloud.");
            showSimpleErrorTips(mContext.getString(R.string.toast_network_error));
            if (mErrorListener != null) {
                mErrorListener.onError(new ErrorInfo(
                        ServiceError.getSubErrorCode("102119101004"),
                        "network is not connected", 0, SummaryErrorType.NET_ERROR));
            }
            NoteReporterUtils.reportAigcFailure(mContext, getTaskScenes(task),
                    ServiceError.getSubErrorCodeInt("102119101004"));
            return;
        }

        // The start is recorded before language detection, so a run rejected by detectTemplateLang
        // still reports a start.
        recordStart(task.getTemplateId(), regenerate ? 1 : 0);

        boolean checkLang = AIGCAgent.getInstance(mContext).detectTemplateLang(task);
        if (!checkLang) {
            ToastUtil.getInstance().showResourceToast(mContext, R.string.detect_not_support_summary);
            return;
        }

        // The listener captures task and regenerate. Its callbacks update the shared flag, the
        // view and mResultData.
        startRequestLLM(task, new RequestListener() {
            @Override
            public void onStart(Task task) {
                LogUtils.logInfo(TAG, "onStart called");
                mAiSummaryContainerView.startAIPreview(task.getTemplateId());
                // Marks streaming as active, so from here on closeWithAnimation asks before
                // discarding.
                mIsMarkdownFlowingShowFinished = false;
            }

            @Override
            public void onAccept(Task acceptedTask) {
                LogUtils.logInfo(TAG, "onAccept called");
                // On the main thread, shows the target page and resets its flowing area, then
                // calls onShow.
                MainHandler.runOnMainThread(() -> {
                    LogUtils.logInfo(TAG, "onAccept");
                    mAiSummaryContainerView.showPage(acceptedTask.getTemplateId());
                    mAiSummaryContainerView.resetFlowingPage(acceptedTask.getTemplateId(), true);
                    mOnShowListener.onShow();
                });
            }

            @Override
            public void onFinish(Result result) {
                if (result == null) {
                    LogUtils.logWarn(TAG, "onFinish, result is null");
                    return;
                }
                String resultStatus = String.valueOf(result.getStatus());
                String resultData = mResultData;
                LogUtils.logInfo(TAG,
                        "onFinish," + resultStatus + ",mResultData:" + (resultData == null
                                ? "null" : resultData.length()));

                // The output length is set before the timing report is posted, since reportYoYoEnd
                // reads mTotalCharNumbers.
                mTotalCharNumbers = calculateStrLength();
                mAiSummaryContainerView.endAIPreview();
                if (task != null) {
                    reportYoYoEnd(task.getTemplateId(), regenerate ? 1 : 0);
                }
                // The flag is set true before closeWithAnimation, so that close takes the idle
                // path and shows no abandon dialog. The error listener receives the number of
                // characters streamed before the failure.
                if (result.getStatus() == Status.FAILED) {
                    mIsMarkdownFlowingShowFinished = true;
                    AIgcUtils.postErrorRemind(mContext, result);
                    closeWithAnimation();
                    if (mErrorListener != null) {
                        mErrorListener.onError(new ErrorInfo(
                                result.getErrorCode(), result.getErrorMessage(),
                                StringUtils.safeLength(mResultData), result.getErrorType() == null ?
                                "" : result.getErrorType().name()));
                    }
                }
            }

            @Override
            public void onResult(Result result) {
                if (result == null) {
                    LogUtils.logWarn(TAG, "onResult, result is null");
                    return;
                }
                // Chunks are appended in arrival order. The model name is taken from every chunk,
                // so the last chunk's name is kept.
                String data = result.getData();
                mResultData += data;
                mModelName = result.getModelName();
                LogUtils.logInfo(TAG, "onResult," + (result.getData() == null ? "" :
                        result.getData().length()));
                mAiSummaryContainerView.markdownFlowingShow(result.getData());
            }
        });
    }

    /**
     * onAccept runs synchronously before the task is posted. The agent then receives the same
     * listener for the remaining callbacks.
     */
    private void startRequestLLM(Task task, RequestListener requestListener) {
        LogUtils.logInfo(TAG, "startRequestLLM");
        if (requestListener != null) {
            requestListener.onAccept(task);
        }
        AIGCAgent.getInstance(mContext).postTask(task, requestListener);
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    /**
     * Runs on the main thread, where recordStart also writes the start time. Reports event 807
     * with elapsed time, input length and output length; a start of 1000 and an end of 4500 give a
     * TIME_COST of 3500.
     */
    private void reportYoYoEnd(String templateId, int reGenerate) {
        MainHandler.runOnMainThread( () -> {
            LogUtils.logInfo(TAG, "reportYoYoEnd： " + mStartTimeOfYoYo);
            if (mStartTimeOfYoYo == -1) {
                return;
            }
            mEndTimeOfYoYo = System.currentTimeMillis();
            Context context = mContext;
            int scene = AIgcUtils.getAigcScenes(templateId);
            long totalTime = mEndTimeOfYoYo - mStartTimeOfYoYo;
            int wordNumberImport = getTaskContentLength();
            int wordNumberOutput = mTotalCharNumbers;
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportInformationAigcTime context null.");
            } else {
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("AIGC_SCENES", scene);
                params.put("TIME_COST", totalTime);
                params.put("WORD_NUMBER_IMPORT", wordNumberImport);
                params.put("WORD_NUMBER_OUTPUT", wordNumberOutput);
                params.put("IS_RE_GENERATE", reGenerate);
                NoteReporterUtils.reportOnceEventWithMap(context, 807, params, true);
            }
            LogUtils.logInfo(TAG, "Report translate usage duration : "
                    + (mEndTimeOfYoYo - mStartTimeOfYoYo));
        });
    }

    /**
     * Returns "" when the context or resources are missing or the plural lookup throws. Otherwise
     * charNumbers is both the plural selector and the formatted number.
     */
    private String getSummaryContentTipsTextWithCharNumbers(int charNumbers) {
        String contentTips = "";
        if (mContext != null && mContext.getResources() != null) {
            try {
                contentTips = mContext.getResources()
                        .getQuantityString(R.plurals.hvc_coherence_tips,
                                charNumbers, charNumbers);
            } catch (Exception e) {
                Log.e(TAG, "getSummaryContentTipsText with NotFoundException");
            }
        }
        return contentTips;
    }

    /**
     * Installs the view callbacks for a run. The render-finish consumer wraps the rendered JSON
     * with taskData and saves it on the worker pool under templateId, which is captured at install
     * time.
     */
    private void setAiSummaryListener(final String templateId) {
        mAiSummaryContainerView.setRenderFinishDataConsumer((dataJson) -> {
            JsonObject object = constuctSaveData(dataJson);
            if (object == null) {
                LogUtils.logWarn(TAG, "save data is null");
            }
            ThreadPoolManager.INSTANCE.postRunnable(() -> {
                saveData(templateId, object);
            });
        });
        // 监听外部设置的功能监听
        mAiSummaryContainerView.setFunctionClickListener(mFunctionClickListener);
        mAiSummaryContainerView.setPopWindowCallback(mPopWindowCallback);
        mAiSummaryContainerView.setFlowShowListener(mFlowShowListener);
    }

    /**
     * Panel function handler. The outer listener from setFunctionClickListener is asked first and
     * wins if it returns true. Otherwise this handles stop, insert, close and the dislike-panel
     * operations. Only insert and the dislike-panel operations return true; stop and close run
     * their action and still return false.
     */
    private AiSummaryLayout.FunctionClickListener mFunctionClickListener =
            new AiSummaryLayout.FunctionClickListener() {
                @Override
                public boolean onClick(String operationId, Object data) {
                    boolean outerOperate = false;
                    if (mOuterListener != null) {
                        outerOperate = mOuterListener.onClick(operationId, data);
                    }

                    if (outerOperate) {
                        return outerOperate;
                    } else if ("stopSummary".equals(operationId)) {
                        cancleTask();
                    } else if ("insertCallSummary".equals(operationId)) {
                        // The close starts before the insert and follows the same dialog rule as
                        // any closeWithAnimation call.
                        closeWithAnimation();
                        if (data instanceof JsonObject) {
                            JsonObject dataObject = (JsonObject) data;
                            // When insertToOrigin is true, the summary is inserted into the voice
                            // layout as blocks. When false, an AiBlockData is saved under
                            // "type_ai_summary_block" instead.
                            boolean insertToOriginal =
                                    JsonUtils.getBoolean(dataObject, "insertToOrigin", false);
                            if (insertToOriginal) {
                                String content = JsonUtils.getString(dataObject,
                                        "content", "");
                                String templateId = JsonUtils.getString(dataObject,
                                        "templateId", "");
                                String todoString =
                                        ContextUtils.getAppString(R.string.hvc_matcher_tips_to_do);
                                LogUtils.logInfo(TAG, "todoString:" + todoString);
                                if (!TextUtils.isEmpty(content)) {
                                    int todoIndex = content.indexOf(todoString);
                                    if (todoIndex != -1) {
                                        String summary = StringUtils.safeSubstring(content, 0, todoIndex);
                                        insertSummaryBlock(summary, templateId);
                                        String todo = StringUtils.safeSubstring(content,
                                                todoIndex + todoString.length(), content.length());
                                        insertTodoBlock(todo, templateId);
                                    } else {
                                        insertSummaryBlock(content, templateId);
                                    }
                                }
                            } else {
                                // The title comes from the view's i18n map under "aiSummaryTitle".
                                // Serialization and saving run on the worker pool.
                                final AiBlockData saveData =
                                        new AiBlockData(JsonUtils.getString(dataObject,
                                                "templateId", ""));
                                saveData.setContentHTML(JsonUtils.getString(dataObject,
                                        "contentHTML", ""));
                                saveData.setPlainText(JsonUtils.getString(dataObject,
                                        "plainText", ""));
                                saveData.setTitle(CollectionUtils.safeGet(mAiSummaryContainerView.getI18nMap(),
                                        "aiSummaryTitle"));
                                ThreadPoolManager.INSTANCE.postRunnable(() -> {
                                    String saveText = JsonUtils.toJsonString(saveData);
                                    mSummaryDataStorage.dataSource.saveData(
                                            "type_ai_summary_block", saveText);
                                    LogUtils.logInfo(TAG,
                                            "insertSummaryToOriginal:" + insertToOriginal);
                                });
                            }
                        }
                        // Reported after either insert branch, and also when data is not a
                        // JsonObject.
                        reportAigcCardFunction();
                        return true;
                    } else if ("closeSummaryView".equals(
                            operationId)) {
                        closeWithAnimation();
                    }
                    else if ("dislikePanelSubmit".equals(operationId)
                            || "dislikePanelCancel".equals(operationId)) {
                        // data is turned into a string as the reason, so null data is sent as
                        // "null". Submit and cancel both report status 2.
                        String badReason = String.valueOf(data);
                        reportLikeStatus(2, badReason);
                        return true;
                    }
                    return false;
                }
            };

    /**
     * Flow events from the web view bridge set the streaming flag as rendering starts and
     * finishes.
     */
    private AIGCJsAndroidInterface.FlowShowListener mFlowShowListener =
            new AIGCJsAndroidInterface.FlowShowListener() {
                @Override
                public void onStartAIPrviewFlow() {
                    mIsMarkdownFlowingShowFinished = false;
                }

                @Override
                public void onContentChange() {

                }

                @Override
                public void onFinishAIPrview(String flag, String templateId, int charNumber) {
                    // Footer text: a call summary gets the AI-generated notice, other templates
                    // get the character-count tip for charNumber, and a stopped view gets "". The
                    // flag becomes true in every case.
                    String contentTexts = "";
                    // [对话模式][非异常情况][完成后]，背景显示"内容由AI生成"
                    if (!mAiSummaryContainerView.getIsStop()
                            && mCurrentTask.getTemplateId().equals("call-summary-normal")) {
                        contentTexts = ContextUtils.getStringSafely(mContext, R.string.hvc_content_generated_by_ai);
                    }

                    // [非对话模式][非异常情况][完成后]，显示字数提示
                    if (!mAiSummaryContainerView.getIsStop()
                            && !mCurrentTask.getTemplateId().equals("call-summary-normal")) {
                        contentTexts = getSummaryContentTipsTextWithCharNumbers(charNumber);
                    }
                    mAiSummaryContainerView.finishAiSummary(contentTexts);
                    mIsMarkdownFlowingShowFinished = true;
                }
            };

    /**
     * Adds a taskData object to the rendered JSON, holding the model name, the start and end times
     * as strings, and the template id; the report helpers read these back. Returns null when
     * dataJson does not parse to an object.
     */
    @Nullable
    private JsonObject constuctSaveData(String dataJson) {
        JsonObject saveData = JsonUtils.parseJsonObject(dataJson);
        if (saveData == null) {
            LogUtils.logWarn(TAG, "constuctSaveData null");
            return null;
        }
        JsonObject taskData = new JsonObject();
        taskData.addProperty(KEY_MODEL_NAME, mModelName);
        taskData.addProperty(KEY_START_TIME, Long.toString(mStartTimeOfYoYo));
        taskData.addProperty(KEY_END_TIME, Long.toString(mEndTimeOfYoYo));
        taskData.addProperty(KEY_TEMPLATE_ID,
                mCurrentTask == null ? "" : mCurrentTask.getTemplateId());
        saveData.add(KEY_TASK_DATA, taskData);
        return saveData;
    }

    /**
     * 保存数据
     */
    private void saveData(String templateId, JsonObject saveData) {
        // Takes the current storage, then copies content into markdown when dataType is "markdown"
        // and no markdown member exists. Both keys are then present when the history path reads
        // the data back.
        SummaryDataStorage storage = mSummaryDataStorage;
        // markdown类型数据缺少markdown字段时，用content补齐
        if (saveData != null && !saveData.has("markdown")
                && "markdown".equals(JsonUtils.getString(saveData, "dataType", ""))) {
            JsonElement contentElement = saveData.get("content");
            if (contentElement != null) {
                saveData.add("markdown", contentElement);
            }
        }
        storage.dataSource.saveData(templateId, JsonUtils.toJsonString(saveData));
    }

    /**
     * 后台开始AI总结
     */
    public void postAISummaryBackground(Task task,
            SummaryTaskListener summaryTaskListener) {
        // Background variant: no view work and no cache check. It first deletes the normal summary
        // asynchronously, then records card state 1 for too-short content or 3 when offline
        // instead of starting. Valid input goes to AISummaryBackgroundManager with the storage and
        // summaryTaskListener.
        LogUtils.logWarn(TAG, "postAISummaryBackground called");
        if (mContext == null) {
            LogUtils.logWarn(TAG, "postAISummaryBackground context is null");
            return;
        }
        if (task == null || TextUtils.isEmpty(task.getTemplateId())) {
            LogUtils.logWarn(TAG, "postAISummaryBackground task is invalid");
            return;
        }
        LogUtils.logWarn(TAG, "postAISummaryBackground called：" + StringUtils.safeLength(
                task.getContent()));
        getDataStorage().deleteNormalSummaryAsync();
        // Unlike the foreground path, this check uses safeLength and passes the provider's own
        // minimum to the toast.
        if (StringUtils.safeLength(task.getContent()) <
                mContentLimitProvider.getContentMinLimit(task)) {
            MainHandler.post(() -> mContentLimitListener.insufficient(task,
                    mContentLimitProvider.getContentMinLimit(task)));
            LogUtils.logWarn(TAG, "content length is insufficient");
            AIgcUtils.saveCardState(task.getTemplateId(), 1,
                    mSummaryDataStorage);
            return;
        }

        if (task.getContent().length()
                > mContentLimitProvider.getContentMaxLimit(task)) {
            MainHandler.post(
                    () -> mContentLimitListener.exceed(task,
                            mContentLimitProvider.getContentMaxLimit(task)));

            task.updateContent(LARGEST_WORDS_FOR_AI_SUMMARY);
            LogUtils.logWarn(TAG, "content length exceed");
        }

        if (!NetWorkUtils.isActiveNetworkAvailable(mContext)) {
            LogUtils.logError(TAG, "network error, do not try to get from cloud.");
            if (mErrorListener != null) {
                mErrorListener.onError(
                        new ErrorInfo(ServiceError.getSubErrorCode("102119101004"),
                        "network is not connected", 0, SummaryErrorType.NET_ERROR));
            }
            NoteReporterUtils.reportAigcFailure(
                    mContext, getTaskScenes(task), ServiceError.getSubErrorCodeInt("102119101004"));
            AIgcUtils.saveCardState(task.getTemplateId(), 3,
                    mSummaryDataStorage);
            return;
        }

        // This inner listener only forwards failures to mErrorListener and ignores chunks.
        AISummaryBackgroundManager.getInstance().postTask(task, mSummaryDataStorage,
                summaryTaskListener, new Listener() {
                    @Override
                    public void onResult(Result result) {
                        // 不处理
                    }

                    @Override
                    public void onFinish(Result result) {
                        if (result == null) {
                            LogUtils.logError(TAG, "onFinish null");
                            return;
                        }
                        if (result.getStatus() == Status.FAILED) {
                            if (mErrorListener != null) {
                                mErrorListener.onError(new ErrorInfo(
                                        result.getErrorCode(), result.getErrorMessage(),
                                        StringUtils.safeLength(mResultData), result.getErrorType() == null ?
                                        "" : result.getErrorType().name()));
                            }
                        }
                    }
                });
    }

    /**
     * Returns -1 for a null task; otherwise the scene comes from the template id.
     */
    private int getTaskScenes(Task task) {
        if (task == null) {
            LogUtils.logWarn(TAG, "getTaskScenes task is null");
            return -1;
        }
        return AIgcUtils.getAigcScenes(task.getTemplateId());
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Stored as mOuterListener and consulted first by mFunctionClickListener.
     */
    public void setFunctionClickListener(
            AiSummaryLayout.FunctionClickListener listener) {
        mOuterListener = listener;
    }

    /**
     * On the worker pool, reads the saved taskData to report the template of the card being used.
     */
    private void reportAigcCardFunction() {
        LogUtils.logInfo(TAG, "reportAigcCardFunction");
        ThreadPoolManager.INSTANCE.postRunnable(() -> {
            LogUtils.logInfo(TAG, "reportAigcCardFunction execute");
            String savedData = mSummaryDataStorage.dataSource.getData(mCurrentTask.getTemplateId());
            JsonObject object = JsonUtils.parseJsonObject(savedData);
            JsonObject taskData = getSavedTaskData(object);
            if (taskData == null) {
                LogUtils.logError(TAG,
                        "reportLikeStatus, saved task data null," + (object == null ? "null" : "not null"));
            }
            NoteReporterUtils.reportAigcCardFunction(mContext, 0, getTaskScenes(mCurrentTask),
                    JsonUtils.getString(taskData, KEY_TEMPLATE_ID, ""));
        });
    }

    /**
     * AISummary回退ChooseView触发生效
     */
    public void openAiSummaryChoose() {
        // Shows the style chooser, then attaches the item listener and installs the template pop
        // menu.
        mAiSummaryContainerView.showChooseStylePage();
        setAiSumPopMenuListener();
        mAiSummaryContainerView.setAiSumPopMenu();
    }

    /**
     * 设置Ai总结模板弹出菜单的点击监听
     */
    private void setAiSumPopMenuListener() {
        // The listener is attached to whatever getAiSumPopMenu returns at this moment.
        if (mAiSummaryContainerView == null) {
            return;
        }

        mAiSummaryContainerView.setPopMenuListener(
                mAiSummaryContainerView.getAiSumPopMenu(),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position,
                            long id) {
                        if (mAiSummaryContainerView == null
                                || mAiSummaryContainerView.getAiSumPopMenu() == null) {
                            return;
                        }
                        ListPopupWindow popupWindow =
                                mAiSummaryContainerView.getAiSumPopMenu();
                        // Picking the row that is already selected only closes the menu and does
                        // not restart generation.
                        if (mAiSummaryContainerView.getAiSumPopMenuState() == position) {
                            popupWindow.dismiss();
                            return;
                        }
                        mAiSummaryContainerView.setAiSumPopMenuState(position);
                        if (popupWindow instanceof MeetListPopWindow) {
                            ((MeetListPopWindow) popupWindow).setSelected(position);
                        }
                        popupWindow.dismiss();
                        // position indexes QUESTION_TYPE_SUMMARY, so it must be between 0 and 4.
                        handleSummaryTask(QUESTION_TYPE_SUMMARY[position]);
                    }
                });
    }

    /**
     * Collects the transcript asynchronously, then builds a MinutesTask keyed "uuid" plus the
     * current millis, with this device id. It updates the menu state and goes through the public
     * startAiSummary, so the background-running check applies. An empty transcript ends in the
     * insufficient toast.
     */
    private void handleSummaryTask(String templateId) {
        getAsrMeetingSummaryContent((content) -> {
            Task task = new MinutesTask("uuid" + System.currentTimeMillis(),
                    templateId, templateId, content, getCurTaskId());
            if (!TextUtils.isEmpty(templateId)) {
                mAiSummaryContainerView.setAbsAndSumPopMenuStateWithMeetType(templateId);
            }
            startAiSummary(task);
        });
    }

    public void setVoiceLayout(IVoiceLayout voiceLayout) {
        this.mVoiceLayout = voiceLayout;
    }

    /**
     * Builds a "main" markdown block from the trimmed text, marked success. Nothing is inserted
     * when no voice layout is set.
     */
    private void insertSummaryBlock(String data, String templateId) {
        if (data == null) {
            LogUtils.logWarn(TAG, "insertSummaryBlock data is null");
            return;
        }
        LogUtils.logWarn(TAG, "insertSummaryBlock " + templateId);
        AIBlockItem item = new AIBlockItem("main", "markdown", templateId, data.trim());
        item.setStatus("success");
        if (mVoiceLayout != null) {
            mVoiceLayout.insertVoiceAIBlock(item, true);
        }
    }

    private void insertTodoBlock(String data, String templateId) {
        if (data == null) {
            LogUtils.logWarn(TAG, "insertTodoBlock data is null");
            return;
        }
        LogUtils.logWarn(TAG, "insertTodoBlock " + templateId);
        AIBlockItem item = new AIBlockItem("todo", "markdown", templateId, data.trim());
        item.setStatus("success");
        if (mVoiceLayout != null) {
            mVoiceLayout.insertVoiceAIBlock(item, true);
        }
    }

    /**
     * On the main thread, asks the voice layout for reduced ASR JSON and parses it as a list of
     * JsAsrItem. Each non-null item's content is joined with no separator, and a null or empty
     * list gives "" to the consumer. setVoiceLayout must have been called first.
     */
    private void getAsrMeetingSummaryContent(Consumer<String> consumer) {
        LogUtils.logInfo(TAG, "getAsrMeetingSummaryContent called");
        MainHandler.post(() -> {
            mVoiceLayout.getAsrMapReduced((callback) -> {
                List<JsAsrItem> asrItemList = JsonUtils.fromJsonWithType(callback,
                        new TypeToken<List<JsAsrItem>>() {}.getType());
                StringBuilder asrContent = new StringBuilder();
                LogUtils.logInfo(TAG, "getAsrMeetingSummaryContent:"
                        + (asrItemList == null ? "null" : asrItemList.size()));
                if (CollectionUtils.isNotEmpty(asrItemList)) {
                    for (int index = 0; index < asrItemList.size(); index++) {
                        JsAsrItem jsAsrItem = asrItemList.get(index);
                        if (jsAsrItem != null) {
                            asrContent.append(jsAsrItem.content);
                        }
                    }
                }
                if (consumer != null) {
                    consumer.accept(asrContent.toString());
                }
            });
        });
    }

    /**
     * True when no view is bound or the view is INVISIBLE or GONE.
     */
    public boolean isHidden() {
        return !(mAiSummaryContainerView != null
                && mAiSummaryContainerView.getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the style chooser. Outside the China version, translation is initialized first, and
     * any exception aborts with false. Then the listeners are set, and on the main thread the
     * other views under the parent are hidden from accessibility (mode 2) before the chooser
     * opens. Returns true once that work is scheduled.
     */
    public boolean showChooseListView() {
        if (mAiSummaryContainerView == null) {
            LogUtils.logError(TAG, "AiSummaryLayout view is null");
            return false;
        }
        if (!CommonUtils.getIsChinaVersion()) {
            try {
                AIGCAgent.getInstance(mContext.getApplicationContext()).initTranslation();
            } catch (Exception e) {
                LogUtils.logError(TAG, "Initialization failed: " + e.getMessage());
                return false;
            }
        }
        mAiSummaryContainerView.setChooseListener(onBottomSheetSumPromptListener);
        mAiSummaryContainerView.setFunctionClickListener(mFunctionClickListener);

        MainHandler.runOnMainThread(() -> {
            LogUtils.logInfo(TAG, "bindView successful, opening AI summary choose");
            setTalkbackFocusOnlyInTarget((ViewGroup) mAiSummaryContainerView.getParent(),
                mAiSummaryContainerView, 2);
            openAiSummaryChoose();
        });

        return true;
    }

    /**
     * Null is ignored and the current provider is kept.
     */
    public void setContentLimitProvider(ContentLimitProvider limitProvider) {
        if (limitProvider == null) {
            LogUtils.logWarn(TAG, "setContentLimitProvider is null");
            return;
        }
        mContentLimitProvider = limitProvider;
    }

    /**
     * Adds two callbacks to the agent Listener: onAccept, which startRequestLLM calls before
     * posting, and onStart.
     */
    public interface RequestListener extends Listener {
        void onStart(Task task);

        void onAccept(Task task);
    }

    /**
     * Acts only while streaming: marks the run finished, closes with animation, toasts the
     * interruption and schedules the dismiss callback. When idle it does nothing.
     */
    public void stopGenerate() {
        MainHandler.runOnMainThread(() -> {
            if (!isMarkdownFlowingShowFinished()) {
                mIsMarkdownFlowingShowFinished = true;
                mAiSummaryContainerView.closeWithAnimation();
                ToastUtil.getInstance()
                        .showResourceToast(mContext,
                                R.string.toast_generation_interrupted);
                onClose();
            }
        });
    }

    public void setOnShowListener(OnShowListener showListener) {
        if (showListener == null) {
            return;
        }
        mOnShowListener = showListener;
    }

    /**
     * 获取AISummary生成的笔记Slate JSON数据。
     * @return AISummary生成的笔记Slate JSON数据，没有则返回null。只在子线程获取。
     */
    @WorkerThread
    public JsonArray getAISummarySlateJson() {
        // With no current task, the call summary template is read. Returns null when nothing is
        // saved, the JSON does not parse, or there is no slateJson. A slateJson that is not an
        // array makes Gson's getAsJsonArray throw.
        String templateId = mCurrentTask == null ? "call-summary-normal"
                : mCurrentTask.getTemplateId();
        String existedData = mSummaryDataStorage.dataSource.getData(templateId);

        JsonObject jsonObject = JsonUtils.parseJsonObject(existedData);
        if (jsonObject == null) {
            return null;
        }

        JsonElement jsonElement = jsonObject.get("slateJson");
        if (jsonElement == null) {
            return null;
        }

        return jsonElement.getAsJsonArray();
    }

    /**
     * Returns 0 below API 34 or without a context; from API 34 on, returns the context's device
     * id.
     */
    public int getCurTaskId() {
        int id = 0;
        // Build.VERSION_CODES.UPSIDE_DOWN_CAKE为34
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            id = mContext == null ? 0 : mContext.getDeviceId();
        }
        return id;
    }

    public interface OnShowListener {
        default void onShow() {}
    }

    /**
     * Overridable limits checked before a request; the insufficient and exceed callbacks are
     * raised against them.
     */
    public static class ContentLimitProvider {
        public int getContentMinLimit(Task task) {
            // MinutesTask, which handleSummaryTask builds, accepts shorter input than other tasks.
            if (task instanceof MinutesTask) {
                return 20;
            }
            return 50;
        }

        public int getContentMaxLimit(Task task) {
            return LARGEST_WORDS_FOR_AI_SUMMARY;
        }
    }

    /**
     * Invoked on the main thread through MainHandler.post, with the limit that was hit.
     */
    public interface ContentLimitListener {
        void insufficient(Task task, int limit);

        void exceed(Task task, int limit);
    }

    /**
     * Receives request failures from foreground and background runs, and network errors raised
     * before any request.
     */
    public interface ErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    /**
     * 失败信息
     */
    public static class ErrorInfo {
        /**
         * resultCount is the number of characters streamed before a failure, or 0 for network
         * errors. errorType is a SummaryErrorType string or the Result's error type name.
         */
        private String errorCode;
        private int resultCount;
        private String errorMessage;
        private String errorType;

        public ErrorInfo(String errorCode, String errorMessage, int resultCount, String errorType) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.resultCount = resultCount;
            this.errorType = errorType;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getErrorType() {
            return errorType;
        }

        public int getResultCount() {
            return resultCount;
        }
    }

    /**
     * This class sets only NET_ERROR itself; request failures pass the name of the Result's error
     * type instead.
     */
    public interface SummaryErrorType {
        String NET_ERROR = "NET_ERROR";
        String SERVICE_ERROR = "SERVICE_ERROR";
        String LAW_ERROR = "LAW_ERROR";
    }

    /**
     * Callable from worker threads, as startAiSummaryInWorkThread does, because the toast is moved
     * to the main thread.
     */
    public void showSimpleErrorTips(String tips) {
        MainHandler.runOnMainThread(() -> {
            ToastUtil.getInstance().showTextToast(mContext, tips, Toast.LENGTH_LONG);
        });
    }

    /**
     * Walks rootView's subtree. With mode 2 (IMPORTANT_FOR_ACCESSIBILITY_NO), each non-target
     * child's importance is saved in its tag and then hidden. With mode 1 (YES), importance is
     * restored from an Integer tag. Children with the target's id are skipped along with their
     * subtrees, so the target stays reachable. Other mode values change nothing but still recurse.
     */
    public static void setTalkbackFocusOnlyInTarget(ViewGroup rootView, View targetView, int mode) {
        if (rootView == null || targetView == null) {
            return;
        }
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child != null && child.getId() != targetView.getId()) {
                if (mode == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                    child.setTag(child.getImportantForAccessibility()); // 记录初始值
                    child.setImportantForAccessibility(mode);
                }

                // Only Integer tags are restored, so a view whose tag holds anything else keeps
                // its current importance.
                if (mode == View.IMPORTANT_FOR_ACCESSIBILITY_YES) {
                    Object tag = child.getTag();
                    if (tag instanceof Integer) {
                        child.setImportantForAccessibility((Integer) tag);
                    }
                }

                // Nested groups are handled recursively, and a group's own importance is set
                // before its children's.
                if (child instanceof ViewGroup) {
                    setTalkbackFocusOnlyInTarget((ViewGroup) child, targetView, mode); // 递归处理
                }
            }
        }
    }
}
