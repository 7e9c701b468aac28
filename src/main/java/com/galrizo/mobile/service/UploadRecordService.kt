package com.galrizo.mobile.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Base64
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.RecordPusher
import org.json.JSONArray

/**
 * Uploads a submitted stocktake to the mdfs bucket through RecordPusher, then posts
 * UPLOAD_MDFS_RECORD_TASK_SUCCESS / _FAIL / _CANCEL_BY_USER with the task id as msg.
 */
class UploadRecordService : Service() {

    companion object {
        private const val ARG_TASK_ID = "arg_task_id"
        private const val ARG_BASE64_JSON = "arg_base64_json"
        private const val ARG_FILE_NAME = "arg_file_name"

        /**
         * @param base64Json the rows as submitted (JsonUtil.toJsonWithBase64: "sid" sku id, "num" count)
         * @param fileName "<storeId>-<submitId>.txt"
         */
        fun startUploadTask(context: Context, taskId: String, base64Json: String, fileName: String) {
            context.startService(Intent(context, UploadRecordService::class.java).apply {
                putExtra(ARG_TASK_ID, taskId)
                putExtra(ARG_BASE64_JSON, base64Json)
                putExtra(ARG_FILE_NAME, fileName)
            })
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val taskId = intent?.getStringExtra(ARG_TASK_ID) ?: ""
        try {
            val rows = JSONArray(String(Base64.decode(intent?.getStringExtra(ARG_BASE64_JSON), Base64.NO_WRAP)))
            val items = (0 until rows.length()).map { i ->
                val row = rows.getJSONObject(i)
                RecordItem().apply {
                    sysSkuId = row.optString("sid")
                    stock = row.optString("num").toIntOrNull() ?: 0
                }
            }
            // submitId holds no "-", so the last one splits it from storeId
            val name = (intent?.getStringExtra(ARG_FILE_NAME) ?: "").removeSuffix(".txt")
            RecordPusher.init(this)
            RecordPusher.execute(items, name.substringBeforeLast("-"), name.substringAfterLast("-")) { state, msg, _ ->
                LogUtils.e("文件上传MDFS: $state, $msg", true)
                // a failure ends with putObject's exception ("文件上传异常"); once the whole file is sent, the
                // failed event's own -1 comes before it
                when {
                    state == 1 -> finish(startId, EventCode.UPLOAD_MDFS_RECORD_TASK_SUCCESS, taskId)
                    msg.startsWith("文件上传异常") -> finish(startId, EventCode.UPLOAD_MDFS_RECORD_TASK_FAIL, taskId)
                    msg == "文件上传-被取消" -> finish(startId, EventCode.UPLOAD_MDFS_RECORD_TASK_CANCEL_BY_USER, taskId)
                }
            }
        } catch (e: Exception) {
            LogUtils.e("文件上传MDFS失败: ${e.message}", true)
            finish(startId, EventCode.UPLOAD_MDFS_RECORD_TASK_FAIL, taskId)
        }
        return START_NOT_STICKY
    }

    private fun finish(startId: Int, code: Int, taskId: String) {
        Bus.post(BusEvent(code, taskId))
        stopSelf(startId)
    }
}
