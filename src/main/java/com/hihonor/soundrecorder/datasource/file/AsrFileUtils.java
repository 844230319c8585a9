/*
 * Reads and writes the asr.json transcript that sits in a folder beside a recording, and mirrors
 * it to the speech table. readAsrFileToBean finds the folder from the FileInfo root directory and
 * show name, then parses the JSON into an AsrHivoiceBean. The text reader, hasAsrContent and
 * querySpeechWithTextCount all build on that bean. saveJsonContentToDB turns the JSON fragments
 * into encrypted EntitySpeech rows, one per sentence index, while writeToHivoiceFileFromDB goes
 * the other way, writing DB speeches back to asr.json along with an empty asr_speak.json.
 */
package com.hihonor.soundrecorder.datasource.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.JsonUtils;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.hihonor.soundrecorder.datasource.bean.AsrHivoiceBean;
import com.hihonor.soundrecorder.datasource.bean.AsrSpeakBean;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.entity.EntitySpeech;
import com.hihonor.soundrecorder.datasource.db.repository.SpeechRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

// asr.json文件相关操作
public class AsrFileUtils {
    private static final String TAG = "AsrFileUtils";

    public static String readAsrFileByPath(FileInfo fileInfo) {
        return readAsrFileByPath(fileInfo, null);
    }

    @Nullable
    public static String readAsrFileByPath(FileInfo fileInfo, BiConsumer<Integer, Integer> transcribeProgress) {
        HwLog.info(TAG, "readAsrFileByPath: ");
        AsrHivoiceBean asrHiVoiceBean = readAsrFileToBean(fileInfo);
        if (asrHiVoiceBean == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int lastIndex = 0;
        int progress = 0;
        int total = asrHiVoiceBean.getList().size();
        if (transcribeProgress != null) {
            transcribeProgress.accept(total, progress);
        }
        for (int i = 0; i < total; i++) {
            AsrHivoiceBean.ListBean item = asrHiVoiceBean.getList().get(i);
            int index = (int) item.getSentenceIndex();
            if (index != lastIndex) {
                sb.append('\n');
                lastIndex = index;
            }
            sb.append(item.getContent());
            progress = i + 1;
            if (transcribeProgress != null) {
                transcribeProgress.accept(total, progress);
            }
        }
        return sb.toString();
    }

    @Nullable
    private static AsrHivoiceBean readAsrFileToBean(FileInfo associationFileInfo) {
        long startTime = System.currentTimeMillis();
        HwLog.info(TAG, "readAsrFileToList startTime: " + startTime);
        if (associationFileInfo == null) {
            return null;
        }

        String asrRootDir = FileUtils.getRootDirByFilePath(associationFileInfo.getFilePath(),
                associationFileInfo.getDataFrom());
        if (TextUtils.isEmpty(asrRootDir)) {
            HwLog.warn(TAG, "readAsrFileToBean: asrRootDir is null");
            return null;
        }
        String fileShowName = associationFileInfo.getShowName();
        if (TextUtils.isEmpty(fileShowName)) {
            HwLog.warn(TAG, "readAsrFileToBean: fileShowName is null");
            return null;
        }
        // The root string is joined directly to the show name, so any separator has to be at the
        // end of the root already.
        File jsonFile = new File(asrRootDir + fileShowName, "asr.json");
        if (!jsonFile.exists()) {
            HwLog.info(TAG, "readAsrFileToBean: jsonFile is not exist" + (System.currentTimeMillis() - startTime));
            return null;
        }

        String fileContent = FileUtils.readFileToString(jsonFile.getPath());
        if (TextUtils.isEmpty(fileContent)) {
            return null;
        }
        AsrHivoiceBean asrHivoiceBean = JsonUtils.parseJson2Object(fileContent, AsrHivoiceBean.class);
        if (asrHivoiceBean == null || asrHivoiceBean.isEmpty()) {
            return null;
        }

        HwLog.info(TAG, "readAsrFileToBean end: " + (System.currentTimeMillis() - startTime));
        return asrHivoiceBean;
    }

    public static boolean hasAsrContent(FileInfo associationFileInfo) {
        AsrHivoiceBean asrHiVoiceBean = readAsrFileToBean(associationFileInfo);
        return (asrHiVoiceBean != null && asrHiVoiceBean.hasContent());
    }


    public static boolean isAsrFileExist(String filePath) {
        // Unlike the FileInfo overload, this one gets the folder from getFilePathHiVoiceDir and
        // never uses a show name.
        String asrRootDir = FileUtils.getFilePathHiVoiceDir(filePath);
        if (TextUtils.isEmpty(asrRootDir)) {
            HwLog.warn(TAG, "isAsrFileExist: asrRootDir is null");
            return false;
        }
        File jsonFile = new File(asrRootDir, "asr.json");
        if (!jsonFile.exists()) {
            HwLog.warn(TAG, "isAsrFileExist: jsonFile is not exist");
            return false;
        }
        return true;
    }

    public static boolean isAsrFileExist(FileInfo fileInfo) {
        if (fileInfo == null) {
            return false;
        }

        String asrRootDir = FileUtils.getRootDirByFilePath(fileInfo.getFilePath(), fileInfo.getDataFrom());
        if (TextUtils.isEmpty(asrRootDir)) {
            HwLog.warn(TAG, "isAsrFileExist:: asrRootDir is null");
            return false;
        }
        String fileShowName = fileInfo.getShowName();
        if (TextUtils.isEmpty(fileShowName)) {
            HwLog.warn(TAG, "isAsrFileExist:: fileShowName is null");
            return false;
        }
        File jsonFile = new File(asrRootDir + fileShowName, "asr.json");
        return jsonFile.exists();
    }

    public static int querySpeechWithTextCount(FileInfo associationFileInfo) {
        AsrHivoiceBean asrHiVoiceBean = readAsrFileToBean(associationFileInfo);
        if (asrHiVoiceBean == null || asrHiVoiceBean.isEmpty()) {
            return 0;
        }

        // Counts distinct sentence indices rather than fragments, so indices 0, 0, 1, 2, 2 count
        // as 3.
        return asrHiVoiceBean.getList()
                .stream()
                .map(AsrHivoiceBean.ListBean::getSentenceIndex)
                .distinct()
                .collect(Collectors.toList())
                .size();
    }

    public static void saveJsonContentToDB(String asrJsonContent, String filePath) {
        HwLog.info(TAG, "saveJsonContentToDB start.");
        // Existing rows are deleted before parsing, so JSON that is invalid or has no content
        // leaves the file with no speeches.
        AppDataBase.getInstance().speechDao().deleteSpeechesByFilePath(filePath);
        AsrHivoiceBean asrHivoiceBean = JsonUtils.parseJson2Object(asrJsonContent, AsrHivoiceBean.class);
        if (asrHivoiceBean == null
                || !asrHivoiceBean.hasContent()) {
            HwLog.info(TAG, "mAssociationBean is null or don't have content.");
            return;
        }
        List<EntitySpeech> speeches = new ArrayList<>();
        List<AsrHivoiceBean.ListBean> list = asrHivoiceBean.getList();
        if (list.size() == 1) {
            // 文件只有一句话，直接插入数据库
            HwLog.info(TAG, "buildEntitySpeech start.");
            // A single fragment becomes one speech that starts at its second times 1000 ms, with
            // Integer.MAX_VALUE as an open end.
            EntitySpeech speech = buildEntitySpeech(list.get(0).getContent(), list.get(0).getSecond() * 1000L,
                    Integer.MAX_VALUE, filePath);
            speeches.add(speech);

            SpeechRepository.getInstance().flushSpeechResult(speeches, filePath);
            HwLog.info(TAG, "list size is 1.");
            return;
        }
        // Fragments are grouped by consecutive equal sentence index. When the index changes, the
        // buffered text is closed with an end time equal to the new fragment's start. Fragments
        // (index 0, 0 s, "a"), (0, 1 s, "b"), (1, 3 s, "c") give "ab" from 0 to 3000 ms and "c"
        // from 3000 ms to Integer.MAX_VALUE.
        StringBuilder currentSpeech = new StringBuilder();
        long startTime = 0;
        boolean isLast;
        long endTime;
        int sentenceIndex = 0;
        for (int j = 0; j < list.size(); j++) {
            // 多句情况处理
            AsrHivoiceBean.ListBean listBean = list.get(j);
            if (listBean == null) {
                continue;
            }
            isLast = (j + 1 >= list.size());
            int index = (int) listBean.getSentenceIndex(); // 记录sentenceIndex
            // The first fragment always opens a sentence, whatever its index, because
            // sentenceIndex starts at 0 without having been read from the data.
            if (j == 0) { // first data
                currentSpeech.append(listBean.getContent());
                startTime = listBean.getSecond() * 1000L;
            } else if (index == sentenceIndex) { // same sentence
                currentSpeech.append(listBean.getContent());
            } else {
                endTime = list.get(j).getSecond() * 1000L;
                String decryptText = currentSpeech.toString();
                HwLog.info(TAG, "buildEntitySpeech start.");
                EntitySpeech entitySpeech = buildEntitySpeech(decryptText, startTime, endTime, filePath);
                speeches.add(entitySpeech);

                currentSpeech.setLength(0);
                currentSpeech.append(listBean.getContent());
                startTime = listBean.getSecond() * 1000L;
            }
            sentenceIndex = index;
            if (isLast) {
                // The last fragment closes the open sentence with the Integer.MAX_VALUE end, the
                // same as the single-fragment case.
                EntitySpeech entitySpeech = buildEntitySpeech(currentSpeech.toString(),
                        startTime, Integer.MAX_VALUE, filePath);
                speeches.add(entitySpeech);
            }
        }
        SpeechRepository.getInstance().flushSpeechResult(speeches, filePath);
        HwLog.info(TAG, "saveJsonContentToDB end.");
    }

    /**
     * The stored text is keystore-encrypted, and the HMAC is computed over the plain text, so the
     * HMAC matches the text as it was before encryption.
     */
    private static EntitySpeech buildEntitySpeech(String decryptText, long startTime, long endTime, String filePath) {
        EntitySpeech entitySpeech = new EntitySpeech();
        entitySpeech.filePath = filePath;
        entitySpeech.startTime = startTime;
        entitySpeech.endTime = endTime;
        entitySpeech.speechText = EncryptUtil.getInstance().keystoreEncrypt(decryptText);
        entitySpeech.hmac = EncryptUtil.getInstance().hmacEncode(decryptText);
        entitySpeech.iv = "keystore";
        return entitySpeech;
    }


    /**
     * 在DB存在的情况，将数据同步到文件中
     */
    public static void writeToHivoiceFileFromDB(FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.warn(TAG, "writeToHivoiceFileFromDB fileInfo isNull");
            return;
        }
        String filePath = fileInfo.getFilePath();
        String realFilePath = filePath;
        String dataFrom = fileInfo.getDataFrom();
        if (FileUtils.isFileInTrash(realFilePath)
                || FileUtils.isFileInOldTrash(realFilePath)) {
            realFilePath = dataFrom;
        }
        if (TextUtils.isEmpty(realFilePath)) {
            HwLog.warn(TAG, "writeToHivoiceFileFromDB realFilePath isEmpty");
            return;
        }

        // 通过路径获取DB信息
        List<AsrHivoiceBean.ListBean> speeches = SpeechRepository.getInstance().getSpeechesByFilePath(filePath);
        boolean isInHiVoiceFileDir = realFilePath.contains(Config.HIVOICE_PATH);
        if (!isInHiVoiceFileDir) {
            HwLog.warn(TAG, "writeToHivoiceFileFromDB realFilePath invalid.");
            return;
        }
        AsrHivoiceBean asrHiVoicebean = new AsrHivoiceBean();
        // A null result from the repository becomes an empty list, so hasContent can be checked
        // without a null test.
        asrHiVoicebean.setList(speeches == null ? new ArrayList<>() : speeches);
        if (asrHiVoicebean.hasContent()) {
            // 创建hivoice文件，并写入相应内容
            String rootPath = FileUtils.getFilePathHiVoiceDir(realFilePath);
            FileUtils.writeStringToNewFile(rootPath, "asr.json", JsonUtils.getJsonString(asrHiVoicebean));
            FileUtils.writeStringToNewFile(rootPath, "asr_speak.json", JsonUtils.getJsonString(new AsrSpeakBean()));
        } else {
            HwLog.warn(TAG, "writeToHivoiceFileFromDB: no content");
        }
    }
}
