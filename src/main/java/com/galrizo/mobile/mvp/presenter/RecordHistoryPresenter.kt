/*
 * Presenter for a Mosby view that lists, deletes and deprecates submitted stock-count tasks. init
 * must run first: it stores the PosInfo and takes the task and item DAOs from the App's DAO
 * session, and until then every DAO call is skipped through safe calls. loadTaskList reads the
 * current staff member's submitted tasks on a background coroutine, attaches each task's
 * non-deleted items and passes the list to the view on the main thread. Deleting a task, or a
 * successful deprecate request, ends by reloading the list.
 */
package com.galrizo.mobile.mvp.presenter

import android.app.Application
import com.galrizo.mobile.App
import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.bean.RecordHistory
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.bean.RecordTask
import com.galrizo.mobile.db.dao.RecordItemDao
import com.galrizo.mobile.db.dao.RecordTaskDao
import com.galrizo.mobile.mvp.view.RecordHistoryView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.noneNullStringValue
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecordHistoryPresenter : MvpNullObjectBasePresenter<RecordHistoryView>() {

    private var mTaskDao: RecordTaskDao? = null
    private var mItemDao: RecordItemDao? = null
    private var mPosInfo: PosInfo? = null

    fun init(context: Application, posInfo: PosInfo?) {
        mPosInfo = posInfo
        // The cast requires the Application to be App; any other type throws ClassCastException
        // here.
        val app = context as App
        mTaskDao = app.mDaoSession.recordTaskDao
        mItemDao = app.mDaoSession.recordItemDao
    }

    fun loadTaskList() {
        view.showLoading("加载...")
        // Database reads run off the main thread, and view calls are switched back to
        // Dispatchers.Main.
        GlobalScope.launch {
            val list = getTaskList()
            // Newest task first: a task with createTime 200 comes before one with 100.
            list.sortByDescending {
                it.task.createTime
            }
            withContext(Dispatchers.Main) {
                view.hideLoading()
                view.onItemListChanged(list)
            }
        }
    }

    /**
     * Empties both tables for every staff member, then gives the view an empty list without
     * querying again.
     */
    fun clearTaskList() {
        try {
            mTaskDao?.deleteAll()
            mItemDao?.deleteAll()
        } catch (e: Exception) {

        }
        view.onItemListChanged(ArrayList())
    }

    /**
     * The task row and its items are deleted in two separate transactions, and the list is then
     * reloaded.
     */
    fun deleteTask(history: RecordHistory) {
        try {
            mTaskDao?.deleteInTx(history.task)
            mItemDao?.deleteInTx(history.itemList)
        } catch (e: Exception) {

        }
        loadTaskList()
    }

    /**
     * Posts the task's submitId and remark. Debug builds use a fixed host, and other builds use
     * the PosInfo jxcHost, with the PosInfo token as a query parameter.
     */
    fun deprecateTask(history: RecordHistory, remark: String) {
        view.showLoading("请求中...")
        val params = ReqUtils.buildDeprecateTaskReq(history.task.submitId.noneNullStringValue(), remark)
        EasyHttp.post(
            "${if (Api.IS_DEBUG) {
                "http://203.0.113.211/jxc_frame/public"
            } else {
                mPosInfo?.jxcHost.noneNullStringValue()
            }}${Api.INVENTORY_FINISH}?token=${mPosInfo?.token.noneNullStringValue()}"
        )
            .params(params)
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException) {
                    view.hideLoading()
                    view.showWarningDialog("网络请求失败")
                }

                // The loading indicator is hidden before the result is parsed, so it closes on
                // both the OK and the warning branch.
                override fun onSuccess(t: String?) {
                    view.hideLoading()
                    val resultString = HttpResultUtil.getResultString(t.toString())
                    if (resultString.isOk()) {
                        updateTaskStatus(history.task)
                    } else {
                        val msg = resultString.msg
                        view.showWarningDialog(msg)
                    }
                }
            })
    }

    /**
     * Keeps only tasks with IsSubmitted true and a StaffId equal to the current staff id, then
     * pairs each task with its items by submitId.
     */
    private fun getTaskList(): MutableList<RecordHistory> {
        val list = mutableListOf<RecordTask>()

        try {
            // 查找当前职工提交的盘存任务
            val staffId = mPosInfo?.staffId.noneNullStringValue()
            val taskList = mTaskDao?.queryBuilder()
                ?.where(
                    RecordTaskDao.Properties.IsSubmitted.eq(true),
                    RecordTaskDao.Properties.StaffId.eq(staffId)
                )
                ?.list()
            if (!taskList.isNullOrEmpty()) {
                list.addAll(taskList)
            }
        } catch (e: Exception) {

        }

        return list.map { task ->
            RecordHistory().apply {
                this.task = task
                val itemList = getItemList(task.submitId)
                this.itemList.clear()
                this.itemList.addAll(itemList)
            }
        }.toMutableList()
    }

    /**
     * Returns items whose SubmitId matches and whose IsDelete is false, with the most recently
     * modified first, or an empty list when no item DAO is set.
     */
    private fun getItemList(taskId: String): MutableList<RecordItem> {
        val list = mutableListOf<RecordItem>()
        mItemDao?.let {
            val itemList = it.queryBuilder()
                .where(RecordItemDao.Properties.SubmitId.eq(taskId), RecordItemDao.Properties.IsDelete.eq(false))
                .build().list()
            itemList.sortByDescending { item ->
                item.modifyTime
            }
            list.addAll(itemList)
        }
        return list
    }

    /**
     * Runs after the server accepts the deprecation: it sets isDelete on the task, saves it and
     * reloads the list.
     */
    private fun updateTaskStatus(task: RecordTask) {
        try {
            task.isDelete = true
            mTaskDao?.updateInTx(task)
            loadTaskList()
        } catch (e: Exception) {

        }
    }

}
