/*
 * Writes a list of record items to a local text file and uploads that file to an S3-compatible
 * bucket, reporting each stage through a callback of (state, message, progress). init has to run
 * first, because it sets the folder that both execute and uploadAndroidLog build the same file
 * path from. execute writes the file on the IO dispatcher, then hands off to uploadAndroidLog,
 * which starts a second coroutine that calls uploadToBucket. The callback's states are 0 for
 * progress, 2 for transfer stages, 1 for success and -1 for failure. mUploadMap is the one piece
 * of state shared across uploads.
 */
package com.galrizo.mobile.utils

import android.content.Context
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.event.ProgressEvent
import com.amazonaws.event.ProgressListener
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.PutObjectRequest
import com.galrizo.mobile.bean.RecordItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

object RecordPusher {

    /**
     * The object key built in uploadAndroidLog also begins with this same name as its first path
     * segment.
     */
    private const val MINIO_BUCKET_NAME = "mdfs"
    /**
     * The endpoint replaces the region's default host on each new client, and the key pair signs
     * every request.
     */
    private const val MINIO_ENDPOINT = "https://storage.example"
    private const val MINIO_KEY = "YOUR_ACCESS_KEY"
    private const val MINIO_SECRET = "YOUR_SECRET_KEY"
    /**
     * Stays null until init runs.
     */
    private var mLogFolder : File?           = null
    /**
     * Keyed by object path. Stops success being reported, and the file deleted, more than once for
     * one upload of the path; each upload starts without its entry.
     */
    private val mUploadMap : MutableMap<String, Boolean> = mutableMapOf()

    /**
     * mkdir creates only the single Logs level, which is enough because filesDir is the parent;
     * calling init again just reassigns the same folder.
     */
    fun init(context: Context) {
        mLogFolder = File(context.filesDir, "Logs").apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    /**
     * Returns at once; the work runs on a Default-dispatcher scope that is not tied to any
     * lifecycle, so func is called from background threads.
     */
    fun execute(itemList: List<RecordItem>,
                storeId: String,
                submitId: String,
                func: (Int, String, Int) -> Unit    //进度 返回: State, Msg, Progress
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            LogUtils.e("文件写入本地JSON->开始", true)
            // The same storeId and submitId pair always maps to the same file, so a second submit
            // of that pair overwrites the first.
            val file = File(mLogFolder, "${storeId}-${submitId}.txt")
            withContext(Dispatchers.IO) {
                // Truncates any earlier contents so the appends below build on an empty file; an
                // empty itemList leaves a zero-length file that is still uploaded.
                file.writeText("")
                // Items (A, 3) and (B, 5) produce "A,3|::|B,5|::|".
                itemList.forEach {
                    file.appendText(it.sysSkuId)
                    file.appendText(",")
                    file.appendText(it.stock.toString())
                    file.appendText("|::|")
                }
            }
            LogUtils.e("文件写入本地JSON->完成", true)
            delay(1000)
            uploadAndroidLog(storeId, submitId, func)
        }
    }

    //上传安卓日志
    private fun uploadAndroidLog(storeId: String, submitId: String, func: (Int, String, Int) -> Unit) {
        // Must match the name written in execute, or the upload reads a different file.
        val file = File(mLogFolder, "${storeId}-${submitId}.txt")
        // The remote key groups uploads by the current date, then store, with the submit id as the
        // file name.
        val path = "mdfs/log/${DateUtils.getTodayString()}/inventory/${storeId}/${submitId}.txt"
        CoroutineScope(Dispatchers.Default).launch {
            delay(200)
            uploadToBucket(path, file, func)
        }
    }

    //上传文件至对象存储器
    private fun uploadToBucket(fileName: String, logFile : File, func: (Int, String, Int) -> Unit) {
        // Clears this path's entry so a new upload of the same path can report success again.
        mUploadMap.remove(fileName)
        try {
            // Float size makes readByte / fileSize a float division: 512 of 1024 bytes gives 0.5 ×
            // 100 = 50.
            val fileSize   = logFile.length().toFloat()
            val credentials =
                BasicAWSCredentials(
                    MINIO_KEY,
                    MINIO_SECRET
                )
            // A new client is built for every upload; the region is set first and the endpoint
            // then overrides its host.
            val awsClient =
                AmazonS3Client(
                    credentials,
                    Region.getRegion(Regions.CN_NORTH_1)
                )
            awsClient.setEndpoint(MINIO_ENDPOINT)
            LogUtils.e("AmazonS3Client 客户端 JSON文件上传 -> 开始", true)
            val progressListener: ProgressListener = object: ProgressListener {
                // Accumulates over every event of this one upload.
                var readByte: Long = 0
                override fun progressChanged(progressEvent: ProgressEvent) {
                    val eventCode = progressEvent.eventCode
                    readByte += progressEvent.bytesTransferred
                    val progress = ((readByte / fileSize) * 100).toInt()
                    // Sent on every event, stage events included, before any stage-specific call.
                    func(0, "文件上传中", progress)
                    LogUtils.e("AmazonS3Client 客户端 JSON文件上传 -> eventCode: $eventCode, 进度 : $progress", true)
                    // Stage events are reported with state 2 and progress 0; other codes get only
                    // the state-0 call above.
                    when (eventCode) {
                        ProgressEvent.PREPARING_EVENT_CODE -> {
                            func(2, "文件上传-准备", 0)
                        }
                        ProgressEvent.STARTED_EVENT_CODE -> {
                            func(2, "文件上传-开始", 0)
                        }
                        ProgressEvent.FAILED_EVENT_CODE -> {
                            func(2, "文件上传-异常", 0)
                        }
                        ProgressEvent.CANCELED_EVENT_CODE -> {
                            func(2, "文件上传-被取消", 0)
                        }
                        ProgressEvent.RESET_EVENT_CODE -> {
                            func(2, "文件上传-被重置", 0)
                        }
                    }
                    // Reaching 100 counts as success only with event code 4. Any other event at 100,
                    // but the byte transfer itself (code 0), reports failure.
                    if (progress == 100) {
                        // 4: 上传完成
                        if (eventCode == ProgressEvent.COMPLETED_EVENT_CODE) {
                            LogUtils.e("AmazonS3Client 客户端 JSON文件上传 ->完成", true)
                            // A missing entry means this upload has not yet reported success; the
                            // entry is set before the callback runs.
                            if (!mUploadMap.containsKey(fileName)) {
                                mUploadMap[fileName] = true
                                func(1, "文件上传成功", 100)
                                // The local file is removed only after a reported success, so a
                                // failed upload leaves it on disk.
                                logFile.delete()
                            } else {
                                if (mUploadMap[fileName] == false) {
                                    func(1, "文件上传成功", 100)
                                    mUploadMap[fileName] = true
                                    logFile.delete()
                                }
                            }
                        } else if (eventCode != 0) {
                            func(-1, "文件上传失败", 0)
                        }
                    }
                }
            }
            // putObject blocks this coroutine until the upload ends. Its exceptions are reported
            // as failure (-1).
            awsClient.putObject(
                PutObjectRequest(MINIO_BUCKET_NAME, fileName, logFile).withGeneralProgressListener(progressListener))
        } catch (e: Exception) {
            // Progress is reset to 0 and the exception text is passed on to the caller.
            func(-1, "文件上传异常:${e.message}", 0)
            LogUtils.e("AmazonS3Client 客户端 JSON文件失败-> ${e.message}", true)
        }
    }
}
