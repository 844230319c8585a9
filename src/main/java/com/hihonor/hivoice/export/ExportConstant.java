/*
 * Holds the string and int values the export code shares with the notepad app. These are the
 * notepad package name, the intent extra key for exported JSON, folder identifiers, and the tag
 * values written into Content and MaterialWithRel objects. The nested interfaces group the tags by
 * the field they fill: insert mode, content kind and unit kind.
 */
package com.hihonor.hivoice.export;

/**
 * 导出常量
 */
public class ExportConstant {
    /**
     * ExportHelper uses this value both for the system-app install check and as the only package
     * the export intent may resolve to.
     */
    public static final String NOTEPAD_PACKAGE_NAME = "com.hihonor.notepad";

    /**
     * startExport puts the whole serialized SharedMaterials JSON under this extra key, so the
     * receiving app must read it under the same name.
     */
    public static final String NOTEPAD_EXPORT_CONTENT = "exportContent";

    public static final String BUSINESS_TYPE_CALL_BACKGROUND_SUMMARY = "CALL_BACKGROUND_SUMMARY";

    /**
     * 备忘录中通话录音对应的文件夹
     */
    public static final String NOTEPAD_CALL_RECORD_FOLDER_ID = "153c93f1$6489$459f$a617$3c68f55de220";

    public interface ShareType {
        public static final String TYPE_OPEN_NOTE = "openNewNote";
        public static final String TYPE_SAVE_NOTE = "saveNewNote";
    }

    /**
     * createAiSummaryContent turns any value other than TYPE_TEXT into TYPE_CARD, while
     * createAiSummaryTodoContent rejects anything but TYPE_TEXT.
     */
    public interface InsertType {
        public static final String TYPE_TEXT = "text";
        public static final String TYPE_CARD = "card";
    }

    public interface ContentType {
        public static final String ASRMAP = "asrMap";
        public static final String ASRSPEAKER = "asrSpeaker";
        public static final String AUDIO = "audio";
        public static final String VOICE_MARK = "voiceMark";
        public static final String SPEAKER_AVATAR = "speakerAvatar";
        public static final String AI_SUMMARY = "aiSummary";
        public static final String AI_SUMMARY_TODO = "aiSummaryTodo";
        // 生成AST使用Json文件结构保存到备忘录
        public static final String AI_SUMMARY_AST_JSON = "aiSummaryASTJson";
    }

    /**
     * createVoiceCardMaterial stamps VOICE_CARD_UNIT on every card it builds.
     */
    public interface UnitType {
        public static final String VOICE_CARD_UNIT = "voiceCard";
        public static final String SINGLE_MATERIAL = "singleMaterial";
        public static final String VOICE_CARD_LOCAL_UNIT = "voiceCardLocal";
    }

    /**
     * NOTEPAD_PACKAGE_HIHONOR repeats NOTEPAD_PACKAGE_NAME, and DEFAULT_FOLDER_CALL_RECORD_UUID
     * repeats NOTEPAD_CALL_RECORD_FOLDER_ID, so a change to one of a pair should go with the
     * other.
     */
    public interface JumpNoteEditor {
        // 跳转的备忘录包名
        public static final String NOTEPAD_PACKAGE_HIHONOR = "com.hihonor.notepad";

        // 跳转到备忘录编辑页的action
        public static final String ACTION_NOTE_EDITOR = "android.hihonor.intent.action.note.edit";

        // 通话录音默认对应的文件夹
        public static final String DEFAULT_FOLDER_CALL_RECORD_UUID = "153c93f1$6489$459f$a617$3c68f55de220";

        // 默认未分类对应的uuid
        public static final String DEFAULT_FOLDER_UNCATEGARY_UUID = "eda801b5$0e24$4835$9288$cad0a537274a";

        // 跳转到备忘录编辑页指定的模式
        public static final int EDITOR_MODE_SHOW_DETAIL = 2;

        // 跳转到备忘录编辑页不同的key值
        public static final String INTENT_EXTRA_IS_WEB_NOTE = "iswebnote";
        public static final String INTENT_EXTRA_KEY_NOTE_DATA_ID = "notedataid";
        /**
         * The only mode value declared here is EDITOR_MODE_SHOW_DETAIL, which is 2.
         */
        public static final String INTENT_EXTRA_KEY_MODE = "mode";
        public static final String KEY_FOLD_ID = "foldId";
    }
}
