/*
 * Builds export payloads and hands them to the notepad app in one of three ways. Static factories
 * wrap URIs and text in Content objects, group them into MaterialWithRel cards and then into a
 * SharedMaterials list; each factory returns null on missing input, so callers must check every
 * result. startExport sends the JSON through an ACTION_SEND_MULTIPLE intent. startExportBackground
 * and saveMemoNotes write JSON to the notepad backup provider and then signal restore completion.
 * saveMemoNotes also keeps process-wide static state: a lazily created ICloudNoteRestoreObserver,
 * its registration flag and a uuid copy. Callers are expected to repeat it within one transaction
 * and pass endTransaction=true on the last call.
 */
package com.hihonor.hivoice.export;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.export.entity.Content;
import com.hihonor.hivoice.export.entity.MaterialWithRel;
import com.hihonor.hivoice.export.entity.SharedMaterials;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.NoteBackupProviderCallUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.utils.ToastUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * 导出帮助类
 */
public class ExportHelper {
    private static final String TAG = "ExportVoiceHelper";

    private static final String METHOD_SAVE_URL = "restore_complete";

    private static final String TEXT_MIMETYPE = "text/plain";

    private static final String JSON_MIMETYPE = "application/json";

    /**
     * Copy of the observer's uuid, refreshed on every saveMemoNotes call and reset to empty when a
     * transaction ends.
     */
    private static String noteUuid = "";

    /**
     * The note list JSON array is written here, and the folder JSON goes to
     * ICLOUD_RESTORE_NOTE_FOLDER_URL.
     */
    public static final String ICLOUD_RESTORE_NOTE_URL = "content://com.hihonor.provider.NotePad.backup/restore_icloud_note_content";

    public static final String ICLOUD_RESTORE_NOTE_FOLDER_URL = "content://com.hihonor.provider.NotePad.backup/restore_icloud_note_folder";

    /**
     * Created on the first saveMemoNotes call with that caller's context and a no-argument
     * Handler, which binds to the calling thread's Looper. That thread must therefore have one.
     * The object is kept after unregistering and reused by later transactions.
     */
    private static ICloudNoteRestoreObserver mNoteRestoreObserver;

    /**
     * Prevents registering the same observer twice across calls; only the endTransaction branch
     * flips it back.
     */
    private static boolean isNoteRestoreObserverRegistered = false;

    /**
     * Stamps the note with the uuid most recently reported to the observer, writes the note and
     * folder JSON to the provider, and signals completion only if both writes succeed. Failures
     * give no return value or callback.
     */
    public static void saveMemoNotes(Context context, SharedMaterials noteFile, String noteFolder, boolean endTransaction) {
        if (context == null) {
            LogUtils.logWarn(TAG, "Context is null.");
            return;
        }

        if (mNoteRestoreObserver == null) {
            LogUtils.logInfo(TAG, "mNoteRestoreObserver == null");
            mNoteRestoreObserver = new ICloudNoteRestoreObserver(new Handler(), context);
        }
        // Before the provider reports a folder restore result, this is empty, so the first note of
        // a transaction carries an empty uuid. Later notes reuse whatever onChange stored.
        noteUuid = mNoteRestoreObserver.getNoteUuid();
        Uri noteResultUri = Uri.parse(ICloudNoteRestoreObserver.ICLOUD_RESTORE_NOTE_RESULT_URL);
        ContentResolver cr = context.getContentResolver();
        // Registration happens after the uuid is read, so a result that arrives during this call
        // can only affect the next saveMemoNotes call.
        if (mNoteRestoreObserver != null && !isNoteRestoreObserverRegistered) {
            LogUtils.logInfo(TAG, "registerContentObserver");
            cr.registerContentObserver(noteResultUri, false, mNoteRestoreObserver);
            isNoteRestoreObserverRegistered = true;
        }
        noteFile.setUuid(noteUuid);

        // 将笔记json包装成json数组
        String listJson = "[" + JsonUtils.toJsonString(noteFile) + "]";
        boolean noteSent = NoteBackupProviderCallUtils.writeNoteContent(context, listJson, Uri.parse(ICLOUD_RESTORE_NOTE_URL));
        boolean folderSent = NoteBackupProviderCallUtils.writeNoteContent(context, noteFolder, Uri.parse(ICLOUD_RESTORE_NOTE_FOLDER_URL));
        if (noteSent && folderSent) {
            LogUtils.logWarn(TAG, "noteSent=" + noteSent + ", folderSent=" + folderSent);
            LogUtils.logInfo(TAG, "noteJsonFile:" + noteFile);
            NoteBackupProviderCallUtils.notifyRestoreComplete(context);
        }

        // Clearing both uuid copies keeps the next transaction from reusing this note's uuid.
        // Unregistering stops further result queries until saveMemoNotes registers again.
        if (endTransaction) {
            noteUuid = "";
            mNoteRestoreObserver.setNoteUuid("");
            if (mNoteRestoreObserver != null && isNoteRestoreObserverRegistered) {
                LogUtils.logInfo(TAG, "unregisterContentObserver");
                cr.unregisterContentObserver(mNoteRestoreObserver);
                isNoteRestoreObserverRegistered = false;
            }
        }
    }

    /**
     * Opens the notepad with the materials through an intent, after checking that the materials
     * list is non-empty and that the notepad is an available system app. It shows a toast only
     * when the app check fails.
     */
    public static void startExport(Context context, SharedMaterials materials) {
        if (materials == null || CollectionUtils.isNullOrEmpty(materials.getMaterialsWithRel())) {
            LogUtils.logError(TAG, "materials is empty");
            return;
        }

        if (!PackageUtils.isAvailableSystemApp(context, ExportConstant.NOTEPAD_PACKAGE_NAME)) {
            LogUtils.logError(TAG, "notePad is not install!");
            ToastUtil.getInstance().showResourceToast(context, R.string.hvc_notepad_uninstall);
            return;
        }


        String materialsJson = JsonUtils.toJsonString(materials);

        // 封装Intent
        Intent intent = new Intent();
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(ExportConstant.NOTEPAD_EXPORT_CONTENT, materialsJson);
        intent.setType(JSON_MIMETYPE);
        // Restricts resolution to the notepad package, so no chooser or other app receives the
        // JSON.
        intent.setPackage(ExportConstant.NOTEPAD_PACKAGE_NAME);

        // 导出
        CommonUtils.startActivitySafty(context, intent);
    }

    /**
     * 后台导出
     *
     * @param context 应用的上下文
     * @param materials 需要导出的内容
     * @param onResult 导出未能继续或写入失败时回调
     */
    public static void startExportBackground(Context context, SharedMaterials materials, Consumer<Boolean> onResult) {
        // onResult receives true only on failure paths and is never called on success here. A null
        // callback takes the same early exit, with nothing to notify.
        if (materials == null || CollectionUtils.isNullOrEmpty(materials.getMaterialsWithRel()) || onResult == null) {
            LogUtils.logError(TAG, "materials is empty");
            if (Objects.nonNull(onResult)) {
                onResult.accept(true);
            }
            return;
        }
        if (context == null) {
            onResult.accept(true);
            LogUtils.logError(TAG, "startExportBackground context null");
            return;
        }

        if (!PackageUtils.isAvailableSystemApp(context, ExportConstant.NOTEPAD_PACKAGE_NAME)) {
            LogUtils.logError(TAG, "notePad is not install!");
            onResult.accept(true);
            ToastUtil.getInstance().showResourceToast(context, R.string.hvc_notepad_uninstall);
            return;
        }

        // Provider writes run on a pool thread, so a failure callback arrives on that thread, not
        // the caller's.
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            // Unlike saveMemoNotes, the whole SharedMaterials is serialized without array wrapping
            // or a uuid, and the folder payload is always the empty array "[]".
            String listJson = JsonUtils.toJsonString(materials);
            boolean noteSent = NoteBackupProviderCallUtils.writeNoteContent(context, listJson, Uri.parse(ICLOUD_RESTORE_NOTE_URL));
            boolean folderSent = NoteBackupProviderCallUtils.writeNoteContent(context, "[]", Uri.parse(ICLOUD_RESTORE_NOTE_FOLDER_URL));
            if (noteSent && folderSent) {
                NoteBackupProviderCallUtils.notifyRestoreComplete(context);
            } else {
                onResult.accept(true);
            }
        });
    }

    /**
     * 构造语音卡片（组件卡片）内容
     *
     * @param contents 卡片内部内容
     * @return 语音卡片（组件卡片）内容
     */
    @Nullable
    public static MaterialWithRel createVoiceCardMaterial(List<Content> contents) {
        // Null elements are dropped while order is kept, e.g. [a, null, b] gives contents [a, b];
        // a list of only nulls returns null.
        if (CollectionUtils.isNullOrEmpty(contents)) {
            return null;
        }
        List<Content> result = contents.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (result.size() <= 0) {
            return null;
        }
        MaterialWithRel materialWithRel = new MaterialWithRel();
        materialWithRel.unitType = ExportConstant.UnitType.VOICE_CARD_UNIT;
        materialWithRel.contents = result;
        return materialWithRel;
    }

    /**
     * 构造音频内容
     *
     * @param audioUri 音频Uri
     * @param audioType 音频格式
     * @return 音频内容
     */
    @NonNull
    public static Content createVoiceContent(Uri audioUri, String audioType) {
        // The stored MIME type is the caller's audioType as given.
        if (audioUri == null || TextUtils.isEmpty(audioType)) {
            return null;
        }
        Content content = new Content();
        content.setMimeType(audioType);
        content.setFileUri(audioUri.toString());
        content.setContentType(ExportConstant.ContentType.AUDIO);
        return content;
    }

    /**
     * 构造标记文件（json）内容
     *
     * @param fileUri 标记文件多媒体uri
     * @param audioLabelJsonType 多媒体类型
     * @return 标记文件内容
     */
    @Nullable
    public static Content createVoiceMarkContent(Uri fileUri, String audioLabelJsonType) {
        // audioLabelJsonType only decides the null return; the stored MIME type is always
        // application/json.
        if (fileUri == null || TextUtils.isEmpty(audioLabelJsonType)) {
            return null;
        }
        Content content = new Content();
        content.setMimeType(JSON_MIMETYPE);
        content.setFileUri(fileUri.toString());
        content.setContentType(ExportConstant.ContentType.VOICE_MARK);
        return content;
    }

    /**
     * 构造Ai总结内容
     *
     * @param markdown markdown字符串
     * @param insertType 插入备忘录模式
     * @return Ai总结内容
     */
    @NonNull
    public static Content createAiSummaryContent(String markdown, String insertType) {
        if (TextUtils.isEmpty(markdown)) {
            return null;
        }
        Content content = new Content();
        content.setTextContent(markdown);
        content.setContentType(ExportConstant.ContentType.AI_SUMMARY);
        // Any insertType other than "text", including null, becomes "card"; e.g. "foo" gives card
        // insertion.
        if (ExportConstant.InsertType.TYPE_TEXT.equals(insertType)) {
            content.setInsertType(ExportConstant.InsertType.TYPE_TEXT);
        } else {
            content.setInsertType(ExportConstant.InsertType.TYPE_CARD);
        }

        content.setMimeType(JSON_MIMETYPE);
        return content;
    }

    /**
     * 构造Ai总结内容的待办事项部分
     *
     * @param markdown markdown字符串
     * @param insertType 插入备忘录模式
     * @return Ai总结内容的待办事项部分
     *         注：待办事项只能插入到文本卡片中（默认），因此insertType只有text格式，除此之外不合法
     */
    @Nullable
    public static Content createAiSummaryTodoContent(String markdown, String insertType) {
        // The insert type is checked first, so a "card" request with empty markdown logs the
        // warning and returns null.
        if (!ExportConstant.InsertType.TYPE_TEXT.equals(insertType)) {
            LogUtils.logWarn(TAG, "createAiSummaryTodoContent only support text");
            return null;
        }
        if (TextUtils.isEmpty(markdown)) {
            return null;
        }
        Content content = new Content();
        content.setTextContent(markdown);
        content.setContentType(ExportConstant.ContentType.AI_SUMMARY_TODO);
        content.setInsertType(ExportConstant.InsertType.TYPE_TEXT);
        content.setMimeType(JSON_MIMETYPE);
        return content;
    }

    /**
     * 构造Ai总结的ast树形结构json内容
     *
     * @param astjson ast的树形结构json字符串
     * @return Ai总结内容
     */
    @Nullable
    public static Content createAiSummaryASTJsonContent(String astjson) {
        // AST content is always marked for text insertion with a JSON MIME type, whatever the
        // caller intends.
        if (TextUtils.isEmpty(astjson)) {
            return null;
        }
        Content content = new Content();
        content.setTextContent(astjson);
        content.setContentType(ExportConstant.ContentType.AI_SUMMARY_AST_JSON);
        content.setInsertType(ExportConstant.InsertType.TYPE_TEXT);

        content.setMimeType(JSON_MIMETYPE);
        return content;
    }

    /**
     * 构造说话人头像内容
     *
     * @param asrAvatarUri 说话人头像uri
     * @return 说话人头像内容
     */
    @NonNull
    public static Content createAvatarContent(Uri asrAvatarUri) {
        // Unlike the other URI-based factories, no MIME type is set for avatars.
        if (asrAvatarUri == null) {
            return null;
        }
        Content content = new Content();
        content.setFileUri(asrAvatarUri.toString());
        content.setContentType(ExportConstant.ContentType.SPEAKER_AVATAR);
        return content;
    }

    /**
     * 构造asrSpeaker内容
     *
     * @param asrSpeakerUri asrSpeaker Uri
     * @return asrSpeaker内容
     */
    @NonNull
    public static Content createAsrSpeakerContent(Uri asrSpeakerUri) {
        // Speaker and asrMap files are both tagged as JSON; only the content type tells them
        // apart.
        if (asrSpeakerUri == null) {
            return null;
        }
        Content content = new Content();
        content.setFileUri(asrSpeakerUri.toString());
        content.setContentType(ExportConstant.ContentType.ASRSPEAKER);
        content.setMimeType(JSON_MIMETYPE);
        return content;
    }

    /**
     * 构造asrMap内容
     *
     * @param asrMapUri asrMap Uri
     * @return asrMap内容
     */
    @NonNull
    public static Content createAsrMapContent(Uri asrMapUri) {
        if (asrMapUri == null) {
            return null;
        }
        Content content = new Content();
        content.setMimeType(JSON_MIMETYPE);
        content.setFileUri(asrMapUri.toString());
        content.setContentType(ExportConstant.ContentType.ASRMAP);
        return content;
    }

    /**
     * 构造文本内容
     *
     * @param materialText 材料文本
     * @return 文本内容
     */
    @NonNull
    public static Content createTextContent(String materialText) {
        // No content type is set, so this content carries only plain text and its MIME type.
        if (TextUtils.isEmpty(materialText)) {
            return null;
        }
        Content content = new Content();
        content.setTextContent(materialText);
        content.setMimeType(TEXT_MIMETYPE);
        return content;
    }

    /**
     * 构造材料内容
     *
     * @param materialWithRels 材料内容
     * @return 材料内容
     */
    @NonNull
    public static SharedMaterials createShareMaterial(MaterialWithRel... materialWithRels) {
        // A null array or one holding only nulls returns null, and so does a call with no
        // arguments. Otherwise nulls are dropped in order, e.g. (null, m) gives [m].
        if (materialWithRels == null) {
            return null;
        }
        List<MaterialWithRel> result = Arrays.stream(materialWithRels).filter(Objects::nonNull).collect(Collectors.toList());
        if (result.size() <= 0) {
            return null;
        }
        SharedMaterials sharedMaterials = new SharedMaterials();
        sharedMaterials.setMaterialsWithRel(result);
        return sharedMaterials;
    }

    /**
     * 对外导出方法
     *
     * @param materials 材料内容
     */
    public static void export(SharedMaterials materials) {
    }
}
