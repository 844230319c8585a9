/*
 * Holds shared keys and codes for AIGC report blocks: field-name strings, block status and finish
 * values, like and dislike codes, operation and click identifiers, cloud template ids and input
 * length limits. It is constants only and has no behaviour. Values repeat across groups (several
 * groups use 0 and 1), so a code is meaningful only together with the group it comes from.
 */
package com.hihonor.hivoice.aigc.view;

import java.util.Arrays;
import java.util.List;

/**
 * All members are static and read through the class name; nothing here is built per instance.
 */
public class Constants {
    /**
     * Key strings are case-sensitive, so they must match exactly: for example, KEY_CONTENT_HTML is
     * "contentHTML" with capital letters.
     */
    public static final String KEY_STATUS = "status";

    public static final String KEY_FINISH_STATUS = "finishStatus";

    public static final String KEY_TITLE = "title";

    public static final String KEY_INSERT_TO_ORIGIN = "insertToOrigin";

    public static final String KEY_CONTENT = "content";

    public static final String KEY_CONTENT_HTML = "contentHTML";

    /**
     * Same text as AIBlockDataType.TYPE_MARKDOWN, so "markdown" serves both as a key and as a data
     * type value.
     */
    public static final String KEY_MARKDOWN = "markdown";

    public static final String KEY_PLAIN_TEXT = "plainText";

    public static final String KEY_SLATE_JSON = "slateJson";

    public static final String KEY_TEMPLATE_ID = "templateId";

    public static final String KEY_DATATYPE = "dataType";

    /**
     * LikeStatus holds string values "0", "1" and "2", while KEY_CLICK_LIKE and its siblings are
     * ints 0 to 3, so the two sets cannot be compared directly.
     */
    public static final String KEY_LIKE_STATUS = "likeStatus";

    /**
     * AIGC 报告类型定义
     */
    public static final int KEY_AIGC_SCENES_MEET_SUMMARY = 2; // 2-会议纪要

    /**
     * Only scene numbers 2 and 5 are defined here.
     */
    public static final int KEY_AIGC_SCENES_CALL_SUMMARY = 5; // 5-通话纪要

    // 顶部标题选择值
    public static final int REPORTER_THEME_TYPE_NONE = 0;

    // 报告点赞
    public static final int KEY_CLICK_LIKE = 0;

    // 取消点赞
    public static final int KEY_CANCEL_LIKE = 1;

    // 报告点踩
    public static final int KEY_CLICK_TAP = 2;

    // 取消点踩
    public static final int KEY_CANCEL_TAP = 3;

    // 提交申诉
    public static final int KEY_SUBMIT_COMPLAIN = 1;

    // 重新生成
    public static final int KEY_IS_RE_GENERATE = 1;

    // 不重新生成
    public static final int KEY_NOT_RE_GENERATE = 0;

    public static final String EMPTY_REASON_MSG = "NA";

    // 插入笔记的标记
    public static final int INSERT_NOTE = 0;

    // 复制结果的标记
    public static final int COPY_RESULT = 1;

    // 分享结果的标记
    public static final int SHARE_RESULT = 3;

    /**
     * AIGC block id
     */
    public static final class AIBlockId {
        /**
         * AIGC block 根节点id
         */
        public static final String ID_MAIN = "main";

        /**
         * AIGC block id 待办节点id
         */
        public static final String ID_TODO = "todo";
    }

    /**
     * AIGC block data 类型
     */
    public static class AIBlockDataType {
        /**
         * AIGC block data is markdown
         */
        public static final String TYPE_MARKDOWN = "markdown";

        /**
         * AIGC block data is html
         */
        public static final String TYPE_HTML = "html";
    }

    /**
     * 云侧点赞类型
     */
    public static final class LikeStatus {
        /**
         * 默认没有操作
         */
        public static final String NONE = "0";

        /**
         * 点赞
         */
        public static final String LIKED = "1";

        /**
         * 点踩
         */
        public static final String DISLIKED = "2";
    }

    /**
     * AIGC block status 类型
     */
    public static class AIBlockStatus {
        /**
         * AIGC block status is loading
         */
        public static final String LOADING = "loading";

        /**
         * AIGC block status is error
         */
        public static final String ERROR = "error";

        /**
         * AIGC block status is default
         */
        public static final String DEFAULT = "default";

        /**
         * AIGC block status is success
         */
        public static final String SUCCESS = "success";

        /**
         * AIGC block status is pause
         */
        public static final String PAUSE = "pause";

        /**
         * AIGC block status is pending
         */
        public static final String PENDING = "pending";
    }

    /**
     * The error codes run from 1 to 4; no code is defined for 0.
     */
    public static class AIBlockErrorCode {
        /**
         * 字数不足
         */
        public static final int CODE_INSUFFICIENT_WORDS = 1;

        /**
         * 内容命中厘米法律法规
         */
        public static final int CODE_LAW = 2;

        /**
         * 网络类异常，请检查网络链接后重试
         */
        public static final int CODE_NETWORK = 3;

        /**
         * 服务异常，请稍后重试
         */
        public static final int CODE_SERVER = 4;
    }

    /**
     * These strings equal AIBlockStatus.SUCCESS and AIBlockStatus.PAUSE, so a finish value
     * compares equal to the constant of either class.
     */
    public static final class FlowFinishStatus {
        /**
         * block完整输出停止类型
         */
        public static final String SUCCESS = "success";

        /**
         * block针对大模型输出主动停止
         */
        public static final String PAUSE = "pause";
    }

    /**
     * Operation ids are lowercase, hyphenated and prefixed "content-", unlike the camelCase
     * ClickId values.
     */
    public static final class Operation {
        public static final String CONTENT_COPY = "content-copy";

        public static final String CONTENT_SHARE = "content-share";

        public static final String CONTENT_RESHOW = "content-reshow";

        public static final String CONTENT_LIKE = "content-like";

        public static final String CONTENT_DISLIKE = "content-dislike";

        public static final String CONTENT_REPORT = "content-report";
    }

    public static final class CloudTemplateId {
        /**
         * Only one call template is defined, against five meeting templates.
         */
        public static final String CALL_SUMMARY_NORMAL = "call-summary-normal";

        /**
         * Arrays.asList returns a fixed-size list: add and remove throw
         * UnsupportedOperationException, while set is allowed and would change this shared static
         * list for every reader.
         */
        public static final List<String> MEETING_SUMMARY_TEMPLATES = Arrays.asList(
                "note-summary-regular-report",
                "note-summary-training-improvement",
                "note-summary-presentation-meeting",
                "note-summary-interview",
                "note-summary-brainstorming"
        );
    }

    /**
     * ClickId values are camelCase strings and do not overlap with the Operation ids.
     */
    public static final class ClickId{
        public static final String DISLIKE_PANEL_CANCEL = "dislikePanelCancel";

        public static final String DISLIKE_PANEL_SUBMIT = "dislikePanelSubmit";

        public static final String STOP_SUMMARY = "stopSummary";

        public static final String INSERT_CALL_SUMMARY = "insertCallSummary";

        public static final String CLOSE_SUMMARY_VIEW = "closeSummaryView";
    }

    /**
     * ai输入限制
     */
    public static final class AiInputLimit {
        // 通话ai输入最小限制
        public static final int CALL_SUMMARY_MIN_LIMIT = 50;

        // ai纪要输入最小限制
        public static final int AI_MINUTES_MIN_LIMIT = 20;

        // 通话ai输入最大限制
        public static final int CALL_SUMMARY_MAX_LIMIT = 100000;
    }
}
