/*
 * Loads a stored record task and its items for the current staff member, and resubmits those items
 * to the server as a new task. `init` must run first because it sets the staff info and the
 * database DAOs that every later step reads. `getTaskDetail` fills the shared task and `itemList`,
 * and `reSubmit` sends that list. A successful resubmit then starts the file upload service.
 * Results go to the view, which Mosby replaces with a no-op object while detached.
 */
package com.galrizo.mobile.mvp.presenter

import android.app.Application
import android.content.Context
import com.galrizo.mobile.App
import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.bean.RecordSubmitInfo
import com.galrizo.mobile.bean.RecordTask
import com.galrizo.mobile.db.dao.RecordItemDao
import com.galrizo.mobile.db.dao.RecordTaskDao
import com.galrizo.mobile.mvp.view.RecordDetailView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.service.UploadRecordService
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.notNull
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter

class RecordDetailPresenter : MvpNullObjectBasePresenter<RecordDetailView>() {

    /**
     * Both DAOs stay null until `init` runs, so every query goes through a null check.
     */
    private var taskDao: RecordTaskDao? = null
    private var itemDao: RecordItemDao? = null
    private var task: RecordTask? = null
    private val itemList = mutableListOf<RecordItem>()
    private var posInfo: PosInfo? = null

    /**
     * The cast needs the Application to be `App`, or it throws ClassCastException.
     */
    fun init(context: Application, posInfo: PosInfo?) {
        this.posInfo = posInfo
        val daoSession = (context as App).mDaoSession
        taskDao = daoSession.recordTaskDao
        itemDao = daoSession.recordItemDao
    }

    fun getTaskDetail(submitId: String?) {
        if (submitId.isNullOrEmpty()) {
            view.onGetTaskFail()
            return
        }
        val tempTask = try {
            val staffId = posInfo?.staffId.noneNullStringValue()
            // greenDAO's `uniqueOrThrow` throws when no row or more than one row matches. The
            // catch turns that, or a missing DAO, into null so the view gets `onGetTaskFail`.
            taskDao?.queryBuilder()
                ?.where(
                    RecordTaskDao.Properties.SubmitId.eq(submitId),
                    RecordTaskDao.Properties.StaffId.eq(staffId)
                )
                ?.uniqueOrThrow()
        } catch (e: Exception) {
            null
        }
        // The result is stored even when null, so a later `reSubmit` works from a null task.
        this.task = tempTask

        if (tempTask == null) {
            view.onGetTaskFail()
        } else {
            val temItemList = getItemList(tempTask.submitId.noneNullStringValue())
            // Clearing and refilling keeps the same list instance that was handed to the view.
            itemList.clear()
            itemList.addAll(temItemList)
            view.onItemListChanged(itemList)
        }
    }

    /**
     * Returns an empty list when `itemDao` is not set, and skips soft-deleted items.
     */
    private fun getItemList(submitId: String?): List<RecordItem> {
        val temList = mutableListOf<RecordItem>()
        val dao = itemDao
        if (dao != null) {
            val list = dao.queryBuilder().where(
                RecordItemDao.Properties.SubmitId.eq(submitId),
                RecordItemDao.Properties.IsDelete.eq(false)
            ).build().list()

            // newest modification first
            if (list.size > 1) {
                // Sorts in descending order, so times 100, 300, 200 become 300, 200, 100.
                // `compareValues` treats null as smallest, so items without a time go last.
                list.sortWith(kotlin.Comparator { o1, o2 ->
                    compareValues(o2.modifyTime,o1.modifyTime)
                })
            }
            temList.addAll(list)
        }

        return temList
    }

    fun reSubmit(context: Context) {

        // `createNewTask` runs before this assignment, so its title still uses the previous task's
        // `no`.
        task = createNewTask()

        val temList = mutableListOf<RecordItem>()
        temList.addAll(itemList)
        // Each item becomes a map with short keys, which is then serialized through
        // `JsonUtil.toJsonWithBase64`.
        val idList = temList.map { item ->
            mutableMapOf<String, String>().apply {
                put("b", item.barcode)
                put("gid", item.goodsId)
                put("num", item.stock.toString())
                put("pn", item.propertiesName)
                put("u", item.unit)
                put("gn", item.name)
                put("mc", item.mnemonicCode)
                put("oid", item.outerId)
                put("sid", item.sysSkuId)
            }
        }

        val submitId = task?.submitId.notNull()
        val token = posInfo?.token.noneNullStringValue()
        val cookie = posInfo?.cookie.noneNullStringValue()
        val storeId = posInfo?.storeId.noneNullStringValue()
        val wrapperJson = JsonUtil.toJsonWithBase64(idList)
        val params =
            ReqUtils.buildInventorySubmitReq(submitId, storeId, wrapperJson, "重复提交")
        val host = if (Api.IS_DEBUG) {
            "http://192.168.0.211/jxc_frame/public"
        } else {
            posInfo?.jxcHost.noneNullStringValue()
        }
        val url = host + Api.INVENTORY_SUBMIT + "?token=" + token

        // The same uid goes to the view and to the upload service, so both can refer to one
        // upload.
        val uid = ReqUtils.genUID()
        view.onTaskUploading(uid)
        NetworkManager.request(
            NetworkManager.create(url, cookie, params),
            RecordSubmitInfo::class.java,
            { msg: String ->
                view.onTaskUploadError(msg)
            },
            { info ->
                view.onReSubmitSuccess()
                //上传Json文件
                val txtName = storeId + "-" + submitId + ".txt"
                LogUtils.e("文件上传MDFS开始", true)
                // The upload starts only in the success callback. The error path reports the
                // message and uploads nothing.
                UploadRecordService.startUploadTask(context, uid, wrapperJson, txtName)
            }
        )
    }

    private fun createNewTask(): RecordTask {
        val tempTask = RecordTask()

        tempTask.apply {
            createTime = DateUtils.curTimeLong
            submitId = ReqUtils.genUUID()
            staffId = posInfo?.staffId.noneNullStringValue()
            title = task?.no + "[App重新提交]"
            remark = "重新提交"
            // `no` is cleared only after `title` has already been built from the old task's `no`.
            no = ""
        }
        return tempTask
    }



}
