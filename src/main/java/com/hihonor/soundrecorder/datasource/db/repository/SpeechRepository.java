/*
 * Singleton repository for the speech table, which stores the text segments of a recording. Reads
 * fetch entities by file path, also under the alternate path form for external-storage paths. Each
 * text is decrypted with EncryptUtil and wrapped as an AsrHivoiceBean.ListBean numbered from 0.
 * Writes insert entities through the speech DAO, and flushSpeechResult also raises the record's
 * speech flag in the record table.
 */
package com.hihonor.soundrecorder.datasource.db.repository;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.hihonor.soundrecorder.datasource.bean.AsrHivoiceBean;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.entity.EntitySpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SpeechRepository {
    private static final String TAG = "SpeechRepository";

    private static SpeechRepository sInstance;

    public static SpeechRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechRepository();
        }
        return sInstance;
    }

    /**
     * True when the DAO's count for the path is above zero. There is no empty-path check or
     * exception handling, so errors reach the caller.
     */
    public boolean hasSpeech(String filePath) {
        return AppDataBase.getInstance().speechDao().querySpeechWithTextCount(filePath) > 0;
    }

    /**
     * Returns null for an empty path or for any exception thrown while querying or converting, and
     * an empty list when no rows match.
     */
    public List<AsrHivoiceBean.ListBean> getSpeechesByFilePath(String filePath) {
        List<EntitySpeech> entitySpeeches = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            if (RemainingTimeCalculator.isExternalStorageAtP(filePath)) {
                String pathInAndroidO = RemainingTimeCalculator.externalStorageReplacePathAtO(
                        filePath);
                entitySpeeches = AppDataBase.getInstance().speechDao().getSpeechesByFilePath(
                        pathInAndroidO, filePath);
            } else {
                entitySpeeches = AppDataBase.getInstance().speechDao().getSpeechesByFilePath(
                        filePath);
            }
            return speechListToAsrBeanList(entitySpeeches);
        } catch (Exception e) {
            HwLog.error(TAG, "getSpeechesByFilePath: error" + e.getMessage());
            return null;
        }
    }

    /**
     * Indices count only non-null entities, so [a, null, b] gives sentence indices 0 and 1,
     * following the order the DAO returned.
     */
    private List<AsrHivoiceBean.ListBean> speechListToAsrBeanList(List<EntitySpeech> dataList) {
        List<AsrHivoiceBean.ListBean> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(dataList)) {
            return list;
        }
        int index = 0;
        for (EntitySpeech speech : dataList) {
            if (speech == null) {
                continue;
            }
            list.add(EntitySpeechToAsrBean(speech, index));
            index++;
        }
        return list;
    }

    /**
     * Angle, role and text index are not carried over; every bean is marked final and self.
     */
    private AsrHivoiceBean.ListBean EntitySpeechToAsrBean(EntitySpeech speech, int index) {
        if (speech == null) {
            return null;
        }
        AsrHivoiceBean.ListBean bean = new AsrHivoiceBean.ListBean();
        bean.setContent(EncryptUtil
                .getInstance().decryptAsrText(speech.hmac, speech.iv, speech.speechText));
        bean.setSecond(speech.startTime);
        bean.setSecSecond(speech.endTime);
        bean.setSentenceIndex(index);
        bean.setIsFinal(true);
        bean.setSelf(true);
        return bean;
    }

    /**
     * Each entity is inserted by its own DAO call, so an exception partway stops the loop with
     * earlier rows kept and the flag left unchanged. After all inserts, a flag below 1, e.g. 0 or
     * -1, is set to 2. A flag of 1 or more is left as is, and an empty filePath skips this step.
     */
    public void flushSpeechResult(List<EntitySpeech> entitySpeeches, String filePath) {
        HwLog.info(TAG, "flushSpeechResult start.");
        if (CollectionUtils.isEmpty(entitySpeeches)) {
            HwLog.info(TAG, "entitySpeeches is empty.");
            return;
        }
        try {
            for (EntitySpeech speech : entitySpeeches) {
                AppDataBase.getInstance().speechDao().insertOrReplaceSpeech(speech);
            }
            if (!TextUtils.isEmpty(filePath)
                    && AppDataBase.getInstance().recordDao().getSpeechFlag(filePath) < 1L) {
                AppDataBase.getInstance().recordDao().updateSpeechFlag(filePath, 2L);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "error flushSpeechResult: " + e.getMessage());
        }
    }

    /**
     * Returns the DAO's insert result, or -1 for null values or any exception.
     */
    public long insertSpeechByValues(ContentValues values) {
        if (values == null) {
            HwLog.warn(TAG, "insertSpeechByValues values is null");
            return -1;
        }
        try {
            EntitySpeech entitySpeech = ValuesToEntitySpeech(values);
            return AppDataBase.getInstance().speechDao().insertOrReplaceSpeech(entitySpeech);
        } catch (Exception e) {
            HwLog.error(TAG, "insertSpeechByValues error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Relies on the caller's null check. Absent or non-convertible numeric keys default to 0 and
     * absent strings stay null; id is left at 0 for Room to generate.
     */
    private EntitySpeech ValuesToEntitySpeech(ContentValues values) {
        EntitySpeech entitySpeech = new EntitySpeech();
        entitySpeech.filePath = values.getAsString("file_path");
        entitySpeech.startTime = Optional.ofNullable(
                values.getAsLong("start_time")).orElse(0L);
        entitySpeech.endTime = Optional.ofNullable(
                values.getAsLong("end_time")).orElse(0L);
        entitySpeech.speechText = values.getAsString("speech_text");
        entitySpeech.hmac = values.getAsString("hmac");
        entitySpeech.iv = values.getAsString("iv");
        entitySpeech.angle = Optional.ofNullable(
                values.getAsShort("angle")).orElse((short) 0);
        entitySpeech.textIndex = Optional.ofNullable(
                values.getAsLong("text_index")).orElse(0L);
        entitySpeech.rolePriority = Optional.ofNullable(
                values.getAsInteger("role_priority")).orElse(0);
        entitySpeech.role = values.getAsString("role");
        return entitySpeech;
    }
}
