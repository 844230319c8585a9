/*
 * Keeps an external search provider's index of this app's recordings in step with the local file
 * cache, through ContentResolver.call on one content URI. Each public entry point first checks a
 * release flag and a support flag that is probed once and cached. It then runs the provider call
 * on the IO executor when called from the main thread, or inline otherwise. A full sync pages
 * through the identifiers the provider already holds, resends the cached recordings it lacks, and
 * deletes identifiers that match no cached file.
 */
package com.hihonor.soundrecorder.model.local

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.android.soundrecorder.file.FileInfo
import com.android.soundrecorder.file.FileListCache
import com.android.soundrecorder.util.AppUtils
import com.android.soundrecorder.util.Config
import com.android.soundrecorder.util.HwLog
import com.android.soundrecorder.util.JsonUtils
import com.android.soundrecorder.util.PreferenceUtil
import com.hihonor.soundrecorder.datasource.file.AsrFileUtils
import com.hihonor.soundrecorder.util.AppExecutors

object SearchProviderSender {

    private const val TAG = "SearchProviderSender"

    /**
     * Preference flag written before the first full sync starts, so updateAllOnce syncs at most
     * once even if that sync fails; resendFailedData covers later retries.
     */
    private const val KEY_SENT = "key_sent"
    const val KEY_QQ = "QQ"
    const val KEY_WECHAT = "WeChat"
    const val KEY_WECHAT_CN = "微信"

    /**
     * Page size for identifier queries to the provider.
     */
    private const val COUNT = 1000

    private const val SEARCH_AUTHORITY =
        "content://com.hihonor.searchservice.SearchServiceProvider"

    internal val URI = Uri.parse(SEARCH_AUTHORITY)

    /**
     * Cached probe result: null means not yet known, and it stays null when the probe throws, so
     * the next call probes again.
     */
    @Volatile
    private var SEARCH_SERVICE_SUPPORT: Boolean? = null

    fun updateAllOnce() {
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) return
        if (!isProviderEnabled()) return
        AppExecutors.io().execute {
            val sent: Boolean = PreferenceUtil.getInstance().getBoolean(KEY_SENT, false)
            HwLog.info(TAG, "updateAllAtFirstTime: $sent")
            if (sent) return@execute
            // Set before the sync runs, so a crash during the sync does not make this path repeat
            // it.
            PreferenceUtil.getInstance().putBoolean(KEY_SENT, true)
            updateAllButExistData()
        }
    }

    private fun updateAllButExistData() {
        HwLog.info(TAG, "updateAllButExistData")
        // A null result means the query call failed; it is handled like an empty one, so every
        // cached file is sent.
        val existData: MutableSet<String>? = queryExistData(0, COUNT)
        val allData: List<FileInfo> = (FileListCache.getInstance().allFileInfoList +
                FileListCache.getInstance().allTrashFileInfoList)
        if (existData.isNullOrEmpty()) {
            update(allData)
        } else {
            var times = 1
            // Paging continues only while every page so far came back full; e.g. the first page
            // holds 1000 ids, so fetch from 1000; if that adds 400, the size is 1400 < 2000 and
            // the loop stops.
            while (existData.size >= (COUNT * times)) {
                val data: MutableSet<String>? = queryExistData(COUNT * times, COUNT)
                if (data.isNullOrEmpty()) break
                existData.addAll(data)
                times++
            }
            // Removing each match from both sides leaves resendData holding cached files the
            // provider lacks, and existData holding provider ids with no cached file.
            val resendData: MutableList<FileInfo> = allData.toMutableList()
            val iter: MutableIterator<FileInfo> = resendData.iterator()
            while (iter.hasNext()) {
                val data: FileInfo = iter.next()
                if (existData.contains(data.filePath)) {
                    existData.remove(data.filePath)
                    iter.remove()
                }
            }
            update(resendData)
            delete(existData.toMutableList())
        }
    }

    private fun queryExistData(from: Int, size: Int): MutableSet<String>? {
        val param = Bundle().apply {
            putString("domain", AppUtils.getApp().packageName)
            putInt("from", from)
            putInt("size", size)
            putStringArrayList("storedFields", arrayListOf("identifier"))
        }
        return try {
            val data: Bundle? = AppUtils.getContentResolver()
                .call(URI, "requestIndexData", "", param)
            // Takes the first non-empty string of each hits[].doc.identifier array; a missing
            // result or empty hits gives an empty set, so null is returned only when the call
            // throws.
            data?.getString("result")?.let {
                JsonUtils.toJsonObject(it)?.get(
                    "hits"
                )?.asJsonArray?.takeIf { array -> !array.isEmpty }
                    ?.map { element ->
                        element.asJsonObject["doc"]?.asJsonObject?.let { doc ->
                            return@let doc["identifier"]?.asJsonArray?.firstOrNull()
                                ?.asString
                                ?.takeIf { s -> s.isNotEmpty() }
                        }
                    }
                    ?.filterNotNull()
                    ?.toMutableSet()
            } ?: mutableSetOf()
        } catch (e: Exception) {
            HwLog.error(TAG, "queryExistData: SearchServiceProvider call error")
            null
        }
    }

    fun update(list: List<FileInfo>) {
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) return
        if (!isProviderEnabled()) return
        if (list.isEmpty()) return
        HwLog.info(TAG, "update")
        // Wrapped in a lambda so the same work can run inline off the main thread or be posted to
        // the IO executor from it.
        val postTask: () -> Unit = {
            val param = Bundle().apply {
                putString("domain", AppUtils.getApp().packageName)
                putSerializable("data", list.map { buildIndexData(it, null) }
                    .toCollection(ArrayList()))
            }
            val result = try {
                AppUtils.getContentResolver().call(URI, "update", "", param)
            } catch (e: Exception) {
                HwLog.error(TAG, "update: SearchServiceProvider call error")
                false
            }
            HwLog.info(TAG, "update: result=$result")
        }
        // The provider call crosses processes, so it is kept off the main thread.
        if (AppUtils.isMainThread()) {
            AppExecutors.io().execute {
                postTask()
            }
        } else {
            postTask()
        }
    }

    /**
     * Unlike the list variant, each map key becomes the index identifier in place of the file
     * path.
     */
    fun update(updateData: Map<String, FileInfo>?) {
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) return
        if (!isProviderEnabled()) return
        if (updateData.isNullOrEmpty()) return
        HwLog.info(TAG, "update")
        val postTask: () -> Unit = {
            val param = Bundle().apply {
                putString("domain", AppUtils.getApp().packageName)
                putSerializable(
                    "data",
                    updateData.entries.map { (k, v) -> buildIndexData(v, k) }
                        .toCollection(ArrayList())
                )
            }
            val result = try {
                AppUtils.getContentResolver().call(URI, "update", "", param)
            } catch (e: Exception) {
                HwLog.error(TAG, "update: SearchServiceProvider call error")
                false
            }
            HwLog.info(TAG, "update: result=$result")
        }
        if (AppUtils.isMainThread()) {
            AppExecutors.io().execute {
                postTask()
            }
        } else {
            postTask()
        }
    }

    internal fun buildIndexData(
        info: FileInfo,
        indexId: String?,
    ): Map<String, String> = mutableMapOf<String, String>().apply {
        // A null or empty indexId falls back to the file path; both identifier and file_path get
        // this id, which is what delete and the existing-data diff match on.
        val id = if (indexId.isNullOrEmpty()) info.filePath else indexId
        val name = info.fileName
        put("identifier", id)
        put("date_create", info.createTime.toString())
        put("title", info.showName)
        put("source_simple", getAudioSource(info.filePath, info.showName))
        // Text after the last dot; a name with no dot yields the whole name.
        put("mimeType", name.substringAfterLast('.'))
        put("size", info.fileSize.toString())
        put("file_path", id)
        // Indexes the recognized-speech text read for this file as the searchable content.
        put("content", AsrFileUtils.readAsrFileByPath(info))
    }

    /**
     * Each path is sent as a one-entry map keyed identifier, matching the ids written by
     * buildIndexData.
     */
    fun delete(filePaths: List<String>) {
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) return
        if (!isProviderEnabled()) return
        if (filePaths.isEmpty()) return
        HwLog.info(TAG, "delete")
        val postTask: () -> Unit = {
            val param = Bundle().apply {
                putString("domain", AppUtils.getApp().packageName)
                putSerializable(
                    "data",
                    filePaths.map { filePath ->
                        mutableMapOf<String, String>().apply {
                            put("identifier", filePath)
                        }
                    }.toCollection(ArrayList())
                )
            }
            val result = try {
                AppUtils.getContentResolver().call(URI, "delete", "", param)
            } catch (e: Exception) {
                HwLog.error(TAG, "delete: SearchServiceProvider call error")
                false
            }

            HwLog.info(TAG, "delete: result=$result")
        }
        if (AppUtils.isMainThread()) {
            AppExecutors.io().execute {
                postTask()
            }
        } else {
            postTask()
        }
    }

    /**
     * Paths outside the call-record directory are always RECORDER. Inside it, a case-sensitive
     * "QQ" check runs first, then the WeChat key case-insensitively or the Chinese key, and
     * anything else is CALL; e.g. "wechat_01" there maps to WECHAT.
     */
    private fun getAudioSource(filePath: String?, showName: String?): String {
        if (filePath.isNullOrEmpty() || showName.isNullOrEmpty()) {
            return ""
        }
        if (filePath.contains(Config.CALL_RECORD_DIR)) {
            return when {
                showName.contains("QQ") -> Source.QQ
                showName.contains(KEY_WECHAT, true) ||
                        showName.contains(KEY_WECHAT_CN) -> Source.WECHAT
                else -> Source.CALL
            }
        }
        return Source.RECORDER
    }

    /**
     * 对于已有标记的录音默认都是成功的
     * 此处重传更新失败的数据
     */
    fun resendFailedData() {
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) return
        if (!isProviderEnabled()) return
        // Ignores KEY_SENT and runs the full diff on every call.
        AppExecutors.io().execute {
            updateAllButExistData()
        }
    }

    /**
     * Synchronized so concurrent first calls probe the package only once; support requires the
     * metadata int support_provider_index to equal 1.
     */
    @Synchronized
    private fun isProviderEnabled(): Boolean {
        SEARCH_SERVICE_SUPPORT?.let {
            return it
        }
        try {
            val info: ApplicationInfo = AppUtils.getApp().packageManager.getApplicationInfo(
                "com.hihonor.searchservice",
                PackageManager.GET_META_DATA
            )
            SEARCH_SERVICE_SUPPORT = (info.metaData != null
                    && info.metaData.getInt("support_provider_index") == 1)
            HwLog.info(TAG, "isProviderEnabled:$SEARCH_SERVICE_SUPPORT")
        } catch (e: Exception) {
            HwLog.error(TAG, "isProviderEnabled getApplicationInfo error")
        }
        // Reports false when the probe threw and nothing was cached.
        return SEARCH_SERVICE_SUPPORT ?: false
    }
}
