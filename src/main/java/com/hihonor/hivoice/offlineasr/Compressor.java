/*
 * Prepares a recorded WAV file for offline speech recognition by compressing it to AAC and queuing
 * recognition tasks. compressAudioFile hashes the file with MD5 to decide whether cached output in
 * the split cache directory can be reused. It splits long, large recordings into chunks and sends
 * each file to compressToAac. Each conversion result is collected in a set. Once every expected
 * result is in, the set goes to onCompressSuccess on the thread pool and the caller's latch is
 * counted down. onCompressSuccess checks that the request is still compressing, then replays each
 * result through a callback that calls startOfflineAsr for each chunk, falling back to the
 * original WAV when a chunk failed.
 */
package com.hihonor.hivoice.offlineasr;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.audio.edit.AudioEditors;
import com.hihonor.hivoice.audio.edit.converter.IAudioSpliter;
import com.hihonor.hivoice.audio.edit.converter.IAudioTypeConverter;
import com.hihonor.hivoice.audio.edit.converter.WavMergeUtil;
import com.hihonor.hivoice.audio.edit.converter.WavUtils;
import com.hihonor.hivoice.audio.entity.AudioInfo;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.BooleanConsumer;
import com.hihonor.hivoice.manager.callback.SplitResultCallback;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.entity.RequestInfo;
import com.hihonor.hivoice.offlineasr.entity.SaveRequestInfo;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

public class Compressor {
    /**
     * Maps each audio hash to its lock object; getLock fills it and nothing here removes entries.
     */
    public final Map<String, Object> locks = new ConcurrentHashMap<>();

    /**
     * Compressor单例类
     */
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialised, which the class loader does once, so
         * every caller shares this instance.
         */
        public static final Compressor INSTANCE = new Compressor();

        private SingletonHolder() {
        }
    }

    /**
     * 添加离线识别任务并回调结果
     * @param compressor compressor
     * @param language language
     * @param translateLanguage translateLanguage
     * @param asrBean db bean
     * @param voiceId voiceIdHash
     * @param path asr文件路径
     * @param hash 录音文件uuHash
     * @param callback 回调结果
     */
    public static void startOfflineAsrInner(Compressor compressor, String language, String translateLanguage,
        SaveAsrBean asrBean, String voiceId, String path, String hash, BooleanConsumer callback) {
        // For a split chunk, voiceId is the chunk's own id and hash is the original recording's
        // voiceId. The outcome reaches the caller only through callback: true when the manager
        // accepted the task, false otherwise.
        boolean isAdded = compressor.startOfflineAsr(voiceId,
            new File(path), language,translateLanguage, asrBean, hash);
        LogUtils.logWarn("Compressor", "startOfflineAsrInner isAdded: " + isAdded + ",voiceIdHash: " + voiceId);
        if (!isAdded) {
            LogUtils.logWarn("Compressor", "addRecognizeTask error!!");
            callback.accept(false);
            return;
        }
        callback.accept(true);
    }

    /**
     * 异步处理压缩结果
     * @param request request
     * @param compressResult compressResult
     * @param callback callback
     */
    public final void submitCompressTask(RecognizeRequest request, Set<CompressResult> compressResult,
            SplitResultCallback<String> callback) {
            // Runs onCompressSuccess on the shared pool rather than on the thread that delivered
            // the last conversion result.
            ThreadPoolManager.INSTANCE.executor.execute(() -> onCompressSuccess(request,compressResult, callback));
    }

    /**
     * 压缩音频文件
     * @param request request
     * @param latch latch
     */
    public void compressAudioFile(RecognizeRequest request, CountDownLatch latch) {
        // 检查参数和文件是否符合压缩条件
        if (TextUtils.isEmpty(request.getFilePath())) {
            // This early return, like the non-WAV return below, leaves latch untouched.
            LogUtils.logError("Compressor", "compressAudioFile, request path is empty: " + request.getFilePath());
            return;
        }

        String voiceId = request.getVoiceId();
        File file = new File(request.getFilePath());
        String language = request.getLanguage();
        String translateLanguage = request.getTranslateLanguage();

        // Holds one CompressResult per finished conversion. CompressResult does not override
        // equals or hashCode, so the set keeps every instance, even two with the same values.
        Set<CompressResult> compressResult = new HashSet<>();
        // 创建回调监听器
        SplitResultCallback<String> callback = new SplitResultCallback<String>() {
            @Override
            public void onResult(int code, String result, String splitVoiceIdHash) {
                if(code==0 && !TextUtils.isEmpty(result)){
                    startOfflineAsrInner(Compressor.this,language,translateLanguage,null,splitVoiceIdHash,result,voiceId,isAdded -> {
                        if (!isAdded) {
                            OfflineRecognizerManager.getInstance().cancelRecognize(splitVoiceIdHash);
                        }
                    });
                }else {
                    // On failure this deletes the split cache directory of this voiceId.
                    // Recognition then falls back to the uncompressed original under
                    // voiceId. With several failed chunks, this runs once per failed chunk.
                    FileUtils.deleteRecursively(new File(OfflineTransHelper.getInstance().getSplitCacheFile(), voiceId));
                    if (!OfflineTranslationPresenter.checkMediaConditions(voiceId)) {
                        return;
                    }
                    startOfflineAsrInner(Compressor.this,language,translateLanguage,null,voiceId,FileUtils.getFileCanonicalPath(file),voiceId,isAdded -> {
                        if (!isAdded) {
                            OfflineRecognizerManager.getInstance().cancelRecognize(voiceId);
                        }
                    });
                }
            }
        };

        // Receives every conversion result. The batch is complete in one of two cases. In the
        // unsplit case, no split entities exist and the result came under voiceId itself, which is
        // what compressToAac reports without an entity. In the split case, the count of collected
        // results equals the count of split entities; for example, with three chunks the third
        // result triggers submission.
        SplitResultCallback<String> splitResultCallback = new SplitResultCallback<String>() {
            @Override
            public void onResult(int code, String result, String splitVoiceIdHash) {
                LogUtils.logInfo("Compressor", "onResult: code: "
                    + code + ", result: " + TextUtils.isEmpty(result)+", splitVoiceIdHash: "+splitVoiceIdHash);
                compressResult.add(new CompressResult(code, result, splitVoiceIdHash));
                List<SplitWavEntity> splitWavEntity = OfflineTransHelper.getInstance().getSplitWavEntity(voiceId);
                LogUtils.logWarn("Compressor", "compressAudioFile: SplitWavEntity entities: " + splitWavEntity);
                if(CollectionUtils.isNullOrEmpty(splitWavEntity) && android.text.TextUtils.equals(splitVoiceIdHash, voiceId)){
                    submitCompressTask(request, compressResult, callback);
                    latch.countDown();
                }else if(CollectionUtils.isNotEmpty(splitWavEntity)
                    && compressResult.size() == splitWavEntity.size()){
                    submitCompressTask(request, compressResult, callback);
                    latch.countDown();
                }
            }
        };
        // 只处理wav文件
        if (!FileUtils.getFileCanonicalPath(file).toLowerCase(Locale.ROOT).endsWith(".wav")) {
            LogUtils.logWarn("Compressor", "compressAudioFile: " + "file is not wav file, so return");
            return;
        }
        // 时长是否超过7200000ms，大小是否超过(200*1024*1024)=209715200字节
        boolean isExceedDuration = MediaUtils.isMediaDurationExceed(file, OfflineRecognizerManager.MAX_SINGLE_AUDIO_FILE_DURATION);
        boolean isExceedSize = MediaUtils.isMediaFileLengthExceed(file, OfflineRecognizerManager.MAX_SINGLE_AUDIO_FILE_LENGTH);
        boolean isUpdate = true;
        File splitCacheFile = OfflineTransHelper.getInstance().getSplitCacheFile();
        File targetDir = new File(splitCacheFile, voiceId);
        // Receives the file's MD5 digest as hex from BigInteger.toString(16), which omits leading
        // zeros. It stays null for a missing or empty file or when hashing fails.
        String lastModified = null;
        if (file.isFile() && file.length() != 0) {
            FileInputStream fileInputStream = null;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Reads in 1024-byte blocks and feeds only the bytes actually read, so a short
                // final block is hashed correctly.
                while ((len = fileInputStream.read(buffer, 0, 1024)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
                BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
                lastModified = bigInteger.toString(16);
            } catch (NoSuchAlgorithmException e) {
                Log.e("FileUtils", "get file md5 file not such algorithm exception");
            } catch (FileNotFoundException e) {
                Log.e("FileUtils", "get file md5 file not found exception");
            } catch (IOException e) {
                Log.e("FileUtils", "get file md5 io exception");
            } finally {
                FileUtils.closeQuietly(fileInputStream);
            }
        }
        // prepareCacheFile creates an empty marker file named by the digest. If that marker
        // exists, the directory was built from this exact content, and its chunks and AAC output
        // may be reused.
        if (targetDir.exists() && new File(targetDir, lastModified).exists()) {
            isUpdate = false;
        }
        // Only a recording that exceeds both the duration limit and the size limit is split.
        // Exceeding one limit alone goes straight to a single compressToAac below.
        if (isExceedDuration && isExceedSize) {
            Consumer<SplitWavEntity> action = entity -> {
                 compressToAac(new File(entity.getFilePath()), voiceId, entity, splitResultCallback);
            };
            // Reuse needs both the digest marker and every listed chunk WAV still on disk; one
            // missing chunk forces a full rebuild.
            if (!isUpdate) {
                List<SplitWavEntity> entities = OfflineTransHelper.getInstance().getSplitWavEntity(voiceId);
                if (!CollectionUtils.isNullOrEmpty(entities)) {
                    boolean allExist = true;
                    for (int index = 0; index < entities.size(); index++) {
                        SplitWavEntity splitWavEntity = entities.get(index);
                        if (!new File(splitWavEntity.getFilePath()).exists()) {
                            allExist = false;
                            break;
                        }
                    }
                    if (allExist) {
                        entities.forEach(action);
                        return;
                    }
                }
            }
            // Removes any stale chunks and AAC output before splitting anew.
            FileUtils.deleteRecursively(targetDir);
            prepareCacheFile(targetDir, lastModified, isUpdate);
            LogUtils.logInfo("Compressor", "startSplitWav: voiceId: " + voiceId);
            IAudioSpliter wavSpliter = AudioEditors.getSpliter("audio/x-wav");
            if (wavSpliter != null) {
                AudioInfo info = MediaUtils.parseAudioInfo(file);
                // 默认按180MB切分，有音频信息时按5400秒的数据量切分
                long splitSize = 188743680L;
                if (info != null) {
                    splitSize = (long) (info.getSampleRate() * info.getBitsPerSample()
                        * info.getChannelCount() / 8) * 5400;
                    LogUtils.logInfo("Compressor", "compressAudioFile: splitSize: " + splitSize);
                }
                List<SplitWavEntity> entityList = new ArrayList<>();
                // split takes an int, so the size is capped. For example, 96000 Hz, 24-bit stereo
                // gives 576000 * 5400 = 3110400000, which is clamped to 2147483647.
                wavSpliter.split(file, (int) Math.min(splitSize, Integer.MAX_VALUE), new IAudioSpliter.Callback() {
                    // getSplitFilePath sets this and onSplitFileCreate reads it, so the spliter
                    // must request a chunk's path before reporting that chunk's file.
                    public SplitWavEntity currentEntity;

                    @Override
                    public void noNeedSplit() {
                    }

                    @Override
                    public String getSplitFilePath(int sequenceNumber, int index) {
                        // Each chunk gets a fresh random id, later used as its recognition voice
                        // id, while the file name is voiceId plus the index.
                        String splitVoiceId = CommonUtils.getUuid();
                        File splitCacheFile = OfflineTransHelper.getInstance().getSplitCacheFile();
                        if (!splitCacheFile.exists()) {
                            splitCacheFile.mkdirs();
                        }
                        File targetDir = new File(splitCacheFile, voiceId);
                        if (!targetDir.exists()) {
                            targetDir.mkdirs();
                        }
                        File wavFile = new File(targetDir, voiceId + "_" + index + ".wav");
                        String filePath = FileUtils.getFileCanonicalPath(wavFile);
                        currentEntity = new SplitWavEntity(index, filePath, splitVoiceId, voiceId);
                        return filePath;
                    }

                    @Override
                    public void onSplitFileCreate(String path, int sequenceNumber, int offset) {
                        long duration = MediaUtils.getMediaDuration(new File(path));
                        // A chunk whose duration reads as 0 is left out of entityList, so it is
                        // neither saved nor compressed.
                        if (duration == 0) {
                            LogUtils.logError("Compressor", "onSplitFileCreate: duration is 0, filePath: " + path);
                            return;
                        }
                        entityList.add(currentEntity);
                    }

                    @Override
                    public void onSuccess() {
                        File splitCacheFile = OfflineTransHelper.getInstance().getSplitCacheFile();
                        if (!splitCacheFile.exists()) {
                            splitCacheFile.mkdirs();
                        }
                        File cacheFile = new File(splitCacheFile, voiceId);
                        // The chunk list is written to split.json before any chunk is compressed,
                        // so it is on disk when results start arriving.
                        String filePath = FileUtils.getFileCanonicalPath(cacheFile) + "/split.json";
                        LogUtils.logWarn("Compressor", "onSuccess: entities.size(): " + entityList.size());
                        CommonUtils.saveStrToFile(JsonUtils.toJsonString(entityList), filePath);
                        entityList.forEach(splitWavEntity -> {
                            LogUtils.logWarn("Compressor", "onSuccess: splitWavEntity: " + splitWavEntity);
                            compressToAac(new File(splitWavEntity.getFilePath()), voiceId, splitWavEntity,
                                splitResultCallback);
                        });
                    }

                    @Override
                    public void onError() {
                        // Reports a split failure as code -1 with an empty result through the
                        // collecting callback.
                        splitResultCallback.onResult(-1, "");
                    }
                });
            }

            return;
        }
        prepareCacheFile(targetDir, lastModified, isUpdate);
        // Unsplit path: with no entity, the output is named voiceId_compressed.aac and the result
        // is reported under voiceId.
        compressToAac(file, voiceId,null, splitResultCallback);
    }
    /**
     * Runs on the thread pool. Work proceeds only if a saved entry with the same voiceId is still
     * in STATUS_START_COMPRESSION. Otherwise the compression counts as cancelled and
     * startRecognizeDelayed(1, 0L) is called instead. The compressed event is sent before the
     * results are replayed, and the results come out in HashSet iteration order, not arrival
     * order.
     */
    public static void onCompressSuccess(RecognizeRequest request, Set<CompressResult> compressResult,
           SplitResultCallback<String> callback) {
        List<SaveRequestInfo> savedRequestInfoList = OfflineRecognizerManager.getInstance().getSavedRequestInfoList();
        if(CollectionUtils.isNullOrEmpty(savedRequestInfoList)){
            LogUtils.logWarn("Compressor", "onCompressSuccess empty saved request");
            return;
        }
        boolean hasVoiceIdHash = false;
        for (SaveRequestInfo info : savedRequestInfoList){
            if(info == null){
                continue;
            }
            if(android.text.TextUtils.equals(info.voiceId, request.getVoiceId()) && info.state == RecognizeRequest.STATUS_START_COMPRESSION){
                hasVoiceIdHash = true;
                break;
            }
        }
        if(!hasVoiceIdHash){
            LogUtils.logWarn("Compressor", "onCompressSuccess: compressing is cancel!!");
            OfflineRecognizerManager.getInstance().startRecognizeDelayed(1, 0L);
            return;
        }

        String voiceId = request.getVoiceId();
        File file = new File(request.getFilePath());
        String language = request.getLanguage();
        String translateLanguage = request.getTranslateLanguage();

        RecognizeEvent event = new RecognizeEvent(request.getVoiceId(), request.getRequestType(),
            request.getTaskId(), request.getGroupVoiceId());
        OfflineRecognizerManager.getInstance().onCompressed(event);
        for (CompressResult result : compressResult) {
            callback.onResult(result.code, result.result, result.splitVoiceIdHash);
        }
        // Reported only after every collected result has been replayed.
        OfflineTransHelper.getInstance().reportStartOfflineAsr(ContextUtils.appContext, voiceId, file, language, translateLanguage);

    }

    /**
     * With isUpdate true, this wipes targetDir, recreates it and creates an empty marker file
     * named by md5. With false, it leaves the directory as it is, so cached output survives. A
     * failed marker creation is only logged, so the next run finds no marker and rebuilds.
     */
    public final void prepareCacheFile(File targetDir, String md5, boolean isUpdate) {
        if (isUpdate) {
            FileUtils.deleteRecursively(targetDir);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            File md5File = new File(targetDir, md5);
            try {
                md5File.createNewFile();
            } catch (IOException e) {
                LogUtils.logError("Compressor", "compressAudioFile: " + "createNewFile error!");
            }
        }
    }

    // 添加离线识别任务
    public  boolean startOfflineAsr(String voiceId, File audioFile,
         String language, String translateLanguage, SaveAsrBean asrBean, String hash) {
        // A WAV that fails the block-alignment check is passed to WavMergeUtil.fixDataLength
        // before it is queued.
        boolean isValidWav = WavUtils.isWavBlockAlignValid(audioFile.getPath());
        LogUtils.logInfo("Compressor",
            "startOfflineAsr isValidWav: " + isValidWav + ",voiceId: " + voiceId + ",audioFile: " + audioFile.getPath());
        if (!isValidWav) {
            WavMergeUtil.fixDataLength(audioFile);
            LogUtils.logInfo("Compressor", "startOfflineAsr recreateMergedWav end");
        }
        // A non-empty translateLanguage makes this an offline_asr_translate task; otherwise it is
        // plain offline_asr.
        String requestType = "offline_asr";
        if(!android.text.TextUtils.isEmpty(translateLanguage)){
            requestType = "offline_asr_translate";
        }
        RequestInfo requestInfo = new RequestInfo(voiceId, requestType,
            FileUtils.getFileCanonicalPath(audioFile), language, hash);
        requestInfo.setTranslateLanguage(translateLanguage);
        requestInfo.setAsrBean(asrBean);
        boolean isAdded = OfflineRecognizerManager.getInstance()
                .addRecognizeTask(requestInfo);
        if (!isAdded) {
            LogUtils.logError("Compressor", "startOfflineAsr task not added!");
        }
        return isAdded;
    }

    /**
     * Converts file to AAC in the voiceId cache directory and reports the code, output path and id
     * to callback. The id is voiceId for a whole file, or the entity's split voice id for a chunk.
     * Chunk output carries its index, for example voiceId_2_compressed.aac. Without a WAV-to-AAC
     * converter, callback is never invoked.
     */
    public final void compressToAac(File file,String voiceId, SplitWavEntity splitWavEntity, SplitResultCallback<String> callback) {
        IAudioTypeConverter wavToAacConverter = AudioEditors.getConverter(AudioEditors.ConverterType.WAV_TO_AAC);
        if (wavToAacConverter != null) {
            File splitCacheFile = OfflineTransHelper.getInstance().getSplitCacheFile();
            if (!splitCacheFile.exists()) {
                splitCacheFile.mkdirs();
            }
            File cacheFile = new File(splitCacheFile, voiceId);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            String voiceIdHash = voiceId;
            if(splitWavEntity != null){
                voiceIdHash = splitWavEntity.getSplitVoiceId();
            }
            String targetName = voiceId + "_compressed.aac";
            if (splitWavEntity!= null) {
                targetName = voiceId + "_" + splitWavEntity.getIndex() + "_compressed.aac";
            }
            File outputFile = new File(cacheFile, targetName);
            // 检查目标文件是否已经存在，如果不存在则执行转换
            if (!outputFile.exists() || outputFile.length() <= 0) {
                LogUtils.logInfo("Compressor", "compressAudioFile: compressed aac not exists,start convert!");
                String finalVoiceIdHash = voiceIdHash;
                wavToAacConverter.convert(FileUtils.getFileCanonicalPath(file),
                        FileUtils.getFileCanonicalPath(outputFile),
                        (code, outputFilePath) -> {
                            callback.onResult(code, outputFilePath, finalVoiceIdHash);
                        });
            } else{
                LogUtils.logInfo("Compressor", "compressAudioFile: compressed aac exists,start offlineTranslate!");
                callback.onResult(0, FileUtils.getFileCanonicalPath(outputFile), voiceIdHash);
            }
        }
    }

    /**
     * 获取音频锁对象
     *
     * @param audioFileHash 专属ID
     * @return Object
     */
    public Object getLock(String audioFileHash) {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent callers with the same
        // hash receive the same lock object.
        return locks.computeIfAbsent(audioFileHash, k -> new Object());
    }

    /**
     * CompressResult
     */
    public static class CompressResult {
        /**
         * Code 0 with a non-empty result counts as success in the replay callback; anything else
         * takes the fallback to the original file.
         */
        public final int code;
        public final String result;
        public final String splitVoiceIdHash;

        public CompressResult(int code, String result, String splitVoiceIdHash) {
            this.code = code;
            this.result = result;
            this.splitVoiceIdHash = splitVoiceIdHash;
        }
    }
}
