/*
 * Keeps the local stock-count session for one staff member. The session is a RecordTask row with a
 * generated submitId, plus RecordItem rows tied to it by that submitId; both are stored through
 * DAOs taken from the App's DAO session. init must run first to set the POS info and DAOs.
 * initRecordTask then resumes the first unsubmitted, undeleted task for the staff id, or creates a
 * new one. Scans, keyword searches and edits insert or update items, and each write is followed by
 * a background reload that pushes the list to the view on the main thread. Submission posts the
 * items as a Base64 JSON list, marks the task submitted and starts an upload service; resetting
 * asks the server to deprecate the task, then replaces it locally.
 */
package com.galrizo.mobile.mvp.presenter

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.galrizo.mobile.App
import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.bean.Product
import com.galrizo.mobile.bean.ProductSpu
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.bean.RecordSubmitInfo
import com.galrizo.mobile.bean.RecordTask
import com.galrizo.mobile.db.dao.RecordItemDao
import com.galrizo.mobile.db.dao.RecordTaskDao
import com.galrizo.mobile.mvp.view.RecordTaskView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.request.callback.CommonStringCallback
import com.galrizo.mobile.service.UploadRecordService
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.RecordPusher
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.notNull
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.request.PostRequest
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 记录点货结果界面的逻辑处理
 * 添加、删除、修改、生成本地任务
 */
class RecordTaskPresenter : MvpNullObjectBasePresenter<RecordTaskView>() {

    /**
     * Source of token, cookie, sign key, staff id, store id and host; null until init, and each
     * read falls back through noneNullStringValue or notNull.
     */
    private var mPosInfo: PosInfo? = null
    /**
     * Remark of the latest submission, read again by the success callback when it writes the task.
     */
    private var mRemark: String = ""
    /**
     * Null until init; because it is used through ?. calls, any query before init yields null or
     * an empty list instead of failing.
     */
    private var mTaskDao: RecordTaskDao? = null
    private var mItemDao: RecordItemDao? = null
    /**
     * The active task; its submitId scopes every item query and insert in this class.
     */
    private var mTask: RecordTask? = null
    private var mUploadDisposable: Disposable? = null

    /**
     * The cast requires the Application to be the App subclass; any other Application throws
     * ClassCastException here.
     */
    fun init(context: Application, posInfo: PosInfo?) {
        mPosInfo = posInfo
        mTaskDao = (context as App).mDaoSession.recordTaskDao
        mItemDao = context.mDaoSession.recordItemDao
        RecordPusher.init(context)
    }

    /**
     * Runs the database work in a background coroutine and switches to the main thread only for
     * view callbacks; when a new task is created successfully the view gets no callback here.
     */
    fun initRecordTask() {
        GlobalScope.launch {
            // 获取上次未提交的盘点任务
            val recordTask = getLastUnSubmitTask()
            if (recordTask == null) {
                if (!createNewTask()) {
                    withContext(Dispatchers.Main) {
                        view.onCreateNewTaskFailed()
                    }
                }
            } else {
                mTask = recordTask
                // A resumed task shows its stored non-deleted items, newest modification first.
                val list = getItemList(recordTask.submitId.noneNullStringValue())
                withContext(Dispatchers.Main) {
                    view.onItemListChanged(list)
                }
            }
        }
    }

    /**
     * 作废当前盘点任务
     */
    fun resetTask(remark: String) {
        view.showLoading("请稍候...")
        deprecateTask(remark) { result, _ ->
            view.hideLoading()
            GlobalScope.launch {
                // deleteCurrentTask must run before createNewTask because it reads mTask, which
                // createNewTask replaces.
                deleteCurrentTask()
                if (createNewTask()) {
                    // 创建成功
                    withContext(Dispatchers.Main) {
                        view.onItemListChanged(arrayListOf())
                    }
                } else {
                    // 创建失败
                    withContext(Dispatchers.Main) {
                        view.onCreateNewTaskFailed()
                    }
                }
            }

        }
    }

    /**
     * 添加一个未定义的商品
     */
    fun addUndefinedItem(barcode: String) {

        // Unknown barcodes are stored with the marker goodsId "unknown", so the lookup matches
        // submitId, barcode and that marker, giving one placeholder row per barcode per task.
        var item : RecordItem? = null
        try {
            item  = mItemDao?.queryBuilder()
                ?.where(
                    RecordItemDao.Properties.SubmitId.eq(mTask?.submitId.noneNullStringValue()),
                    RecordItemDao.Properties.Barcode.eq(barcode),
                    RecordItemDao.Properties.GoodsId.eq("unknown")
                )?.build()?.list()?.firstOrNull()
        } catch (e : Exception){}

        if(item == null){
            //需要新增一个未定义商品
            val goodsItem = RecordItem().apply {
                submitId = mTask?.submitId.noneNullStringValue()
                name = barcode
                desc = ""
                stock = 1
                this.barcode = barcode
                goodsId = "unknown"
                outerId = ""
                outerIdt = ""
                sellPrice = 0
                mnemonicCode = ""
                propertiesName = ""
                unit = ""
                sysSkuId = ""
                isDelete = false
                isUploaded = false
                uploadTimes = 0
                modifyTime = DateUtils.getCurTimeLong()
                syncErrorMsg = ""
            }
            try {
                mItemDao?.insertInTx(goodsItem)
            }catch (e : Exception){}

            refreshItemList()
        }else{
            //已经包含了该未知商品
            updateItem(item, 1, false)
        }
    }

    /**
     * 添加一个新商品
     */
    fun addNewItem(product: Product, count: Int) {

        // Matches on barcode and goodsId within the current task; when several rows match, the
        // first returned is used.
        var existsItem = getExistsItem(product)

        if (existsItem == null) {
            insertItem(product, count)
        } else {
            updateItem(existsItem, count)
        }
    }

    /**
     * 扫描到条码后, 优先查找本地数据库中存在的item,
     * 如果不存在则请求网络
     */
    fun searchPrdWithBarcode(barcode: String) {

        // The local lookup matches on barcode only, so any row with this barcode, including an
        // "unknown" placeholder or a row flagged deleted, is incremented by one with no network
        // request.
        val existsItem = getExistsItem(barcode)
        if (existsItem != null) {
            updateItem(existsItem, 1)
            return
        }

        view.showLoading("搜索中....")
        val token = mPosInfo?.token.noneNullStringValue()
        val cookie = mPosInfo?.cookie.noneNullStringValue()
        val key = mPosInfo?.encryptSignKey.notNull()
        val postData = ReqUtils.buildQueryOnlineProductStockReq(barcode, token, key)
        // On success the returned Product goes through addNewItem, which looks it up again by
        // barcode and goodsId before inserting.
        NetworkManager.request(
            NetworkManager.create(Api.GET_PRODUCT_BY_BARCODE, cookie).upJson(postData),
            Product::class.java, {
                view.hideLoading()
                view.onSearchPrdWithBarcodeFailed(barcode, "没有查询到该商品:$it")
            }) {
                view.hideLoading()
                addNewItem(it, 1)
            }
    }

    /**
     * 搜索商品
     */
    fun searchProductByKeyword(keyword: String, showErrorMsg: Boolean = false) {
        // An empty keyword clears the results without sending a request.
        if (TextUtils.isEmpty(keyword)) {
            view.onSearchSuccess(ArrayList())
            return
        }

        view.showLoading("搜索中....")

        val key = mPosInfo?.encryptSignKey.notNull()
        val token = mPosInfo?.token.notNull()
        val postData =
            ReqUtils.buildQueryProductsByKeyword(
                "multi_code",
                keyword,
                token,
                key
            )

        val postReq: PostRequest = NetworkManager.create(Api.URL_QUERY_PRODUCT_BY_KEYWORD, postData)
        postReq.upJson(postData).execute(object : CommonStringCallback<String>() {
            override fun success(data: String) {
                // The response is a list of SPUs; every SKU of every SPU is flattened into one
                // list for the view.
                val spuList = JsonUtil.parseListByFastJson(data, ProductSpu::class.java)
                // With no SPUs, onSearchSuccess is not called, so the view keeps its previous
                // results; the warning appears only when showErrorMsg is true.
                if (Checker.isEmptyMutableList(spuList)) {
                    view.hideLoading()
                    if (showErrorMsg) {
                        view.showWarningDialog("没有数据")
                    }
                } else {
                    val skuList: MutableList<Product> = mutableListOf()
                    spuList.forEach { spu ->
                        skuList.addAll(spu.sku)
                    }
                    view.onSearchSuccess(skuList)
                    view.hideLoading()
                }
            }

            override fun error(msg: String) {
                view.hideLoading()
                if (showErrorMsg) {
                    view.showWarningDialog(msg)
                }
            }
        })
    }

    /**
     * 提交盘点记录到进销存
     */
    fun uploadRecordToMdfs(
        context: Context,
        remark: String
    ) {
        // getItemList returns all non-deleted rows of the task, whatever their upload flag.
        val submitId = mTask?.submitId.noneNullStringValue()
        val unUploadList = getItemList(submitId)
        // More than 500 rows stops the submission before any request is built.
        if (unUploadList.size > 500) {
            view.showWarningDialog("请分次提交,每次不超过200条数据")
            return
        }
        // Each item becomes a map with short keys and string values; stock is converted with
        // toString.
        val recoList = mutableListOf<Map<String, String>>().apply {
            unUploadList.forEach {
                this.add(
                    mutableMapOf<String, String>().apply {
                        put("b", it.barcode)
                        put("gid", it.goodsId)
                        put("num", it.stock.toString())
                        put("pn", it.propertiesName)
                        put("u", it.unit)
                        put("gn", it.name)
                        put("mc", it.mnemonicCode)
                        put("oid", it.outerId)
                        put("sid", it.sysSkuId)
                    }
                )
            }
        }
        // The same Base64 JSON string is sent in the request body and later handed to the upload
        // service as the file content.
        val jsonReco = JsonUtil.toJsonWithBase64(recoList)
        mRemark = remark

        var token = mPosInfo?.token.noneNullStringValue()
        var cookie = mPosInfo?.cookie.noneNullStringValue()

        val storeId = mPosInfo?.storeId.noneNullStringValue()
        // sum is the total quantity and count the number of rows, e.g. rows with stock 3 and 2
        // give sum 5 and count 2.
        var sum = 0
        unUploadList.forEach {
            sum += it.stock
        }
        val count = unUploadList.size
        val postBody = ReqUtils.buildInventorySubmitReq(submitId, storeId, jsonReco, mRemark)
        // Debug builds use a fixed host; otherwise the POS info's jxcHost is used, and the token
        // is always appended as a query parameter.
        val url = if (Api.IS_DEBUG) "http://203.0.113.10/jxc_frame/public" + Api.INVENTORY_SUBMIT + "?token=" + token
        else mPosInfo?.jxcHost.noneNullStringValue() + Api.INVENTORY_SUBMIT + "?token=" + token

        // This id links the view's upload state to the service job started after success.
        val taskUid = ReqUtils.genUID()

        view.onTaskUploading(taskUid)

        NetworkManager.request(
            NetworkManager.create(
                url,
                cookie,
                postBody
            ), RecordSubmitInfo::class.java, {
            // On failure the task stays unsubmitted, so initRecordTask can resume it later.
            view.onTaskUploadError(it)
        }, {
            // The task is marked submitted only after the server replies, using the server's
            // document number; the uploaded file is named storeId-submitId.txt.
            finishTask(mRemark, it.no, sum, count)
            val fileName = storeId + "-" + submitId + ".txt"
            UploadRecordService.startUploadTask(
                context,
                taskUid,
                jsonReco,
                fileName
            )
            LogUtils.e("文件上传MDFS开始", true)
        })
    }

    /**
     * 开始一个新任务
     */
    fun startNewTask() {
        // Runs on the Default dispatcher and reports on the main thread; on success the view gets
        // an empty list for the new task.
        CoroutineScope(Dispatchers.Default).launch {
            var result = createNewTask()
            withContext(Dispatchers.Main) {
                if (result) {
                    val list = arrayListOf<RecordItem>()
                    view.onItemListChanged(list)
                } else {
                    view.onCreateNewTaskFailed()
                }
            }
        }
    }

    /**
     * 修改item
     */
    fun modifyItemStock(item: RecordItem, count: Int, isModifyMode: Boolean) {
        // Passing isModifyMode true sets the stock to count exactly and keeps modifyTime, so the
        // row keeps its place in the list.
        updateItem(item, count, isModifyMode)
    }

    /**
     * 删除item
     */
    fun deleteItem(item: RecordItem) {
        try {
            // The row is removed from the table rather than flagged; a database exception shows a
            // warning and skips the refresh.
            mItemDao?.deleteInTx(item)
            refreshItemList()
        }catch (e : Exception){
            view.showWarningDialog("删除失败")
        }
    }

    override fun destroy() {
        super.destroy()
        // Called after the base destroy; disposes any upload subscription held here.
        mUploadDisposable?.dispose()
    }

    /**
     * 删除当前任务及其记录
     */
    private fun deleteCurrentTask() {
        // The rows are fetched before the task is flagged, and any exception stops the remaining
        // steps without notice.
        try {
            val unUploadList = getItemList(mTask?.submitId.noneNullStringValue())
            unUploadList.forEach {
                it.isDelete = true
            }
            mTask?.isDelete = true

            // The task row is updated with isDelete true and then removed, followed by its
            // non-deleted item rows.
            mTaskDao?.updateInTx(mTask)
            mTaskDao?.deleteInTx(mTask)
            mItemDao?.deleteInTx(unUploadList)
        } catch (e: Exception) {

        }
    }

    /**
     * 创建新任务 保存到本地数据库
     */
    private fun createNewTask(): Boolean {
        // The field is set before the insert, so mTask points at the new task even when the insert
        // fails and false is returned.
        val task = RecordTask().apply {
            createTime = DateUtils.getCurTimeLong()
            // This generated UUID is the key that later item rows and server requests use for the
            // task.
            submitId = ReqUtils.genUUID()
            staffId = mPosInfo?.staffId.noneNullStringValue()
            title = "APP在" + DateUtils.getCurrentTime() + "开始清点"
            remark = ""
            no = ""
        }
        this.mTask = task
        try {
            mTaskDao?.insertInTx(task)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * 获取未提交的任务记录
     */
    private fun getLastUnSubmitTask(): RecordTask? {

        var unSubmitTaskList: List<RecordTask>? = null
        try {
            // The query has no ordering, so when several tasks match, which one is resumed depends
            // on the order the database returns.
            unSubmitTaskList = mTaskDao?.queryBuilder()?.where(
                RecordTaskDao.Properties.IsSubmitted.eq(false),
                RecordTaskDao.Properties.IsDelete.eq(false),
                RecordTaskDao.Properties.StaffId.eq(mPosInfo?.staffId.noneNullStringValue())
            )?.list()
        } catch (e: Exception) {

        }
        return unSubmitTaskList?.firstOrNull()
    }

    /**
     * 从本地数据库获取Item
     * 排序 按照最后一次修改的时间排序，最新的最前面
     */
    private fun getItemList(submitId: String): List<RecordItem> {
        // Only rows with isDelete false are returned; with no DAO the list stays empty.
        val itemList = arrayListOf<RecordItem>()

        itemList.apply {
            mItemDao?.queryBuilder()?.where(
                RecordItemDao.Properties.SubmitId.eq(submitId),
                RecordItemDao.Properties.IsDelete.eq(false)
            )?.build()?.list().apply {
                this?.run {
                    if (this.size > 1) {
                        // Sorts by modifyTime descending, e.g. times 100, 300 and 200 come back as
                        // 300, 200, 100.
                        this.sortWith { p0, p1 ->
                            p1.modifyTime.compareTo(p0.modifyTime)
                        }
                    }
                }
            }?.apply {
                itemList.addAll(this)
            }
        }

        return itemList
    }

    /**
     * 从本地数据库获取未上传的Item
     * 排序 按照最后一次修改的时间排序，最新的最前面
     */
    private fun getUnUploadItemList(submitId: String): List<RecordItem> {
        // Same as getItemList except that it filters on isUploaded false, so rows flagged deleted
        // are included.
        val itemList = arrayListOf<RecordItem>()

        itemList.apply {
            mItemDao?.queryBuilder()?.where(
                RecordItemDao.Properties.SubmitId.eq(submitId),
                RecordItemDao.Properties.IsUploaded.eq(false)
            )?.build()?.list().apply {
                this?.run {
                    if (this.size > 1) {
                        this.sortWith { p0, p1 ->
                            p1.modifyTime.compareTo(p0.modifyTime)
                        }
                    }
                }
            }?.apply {
                itemList.addAll(this)
            }
        }

        return itemList
    }

    /**
     * 刷新列表
     */
    private fun refreshItemList() {
        // Each call launches its own coroutine, so lists from rapid successive calls reach the
        // view in completion order.
        CoroutineScope(Dispatchers.Default).launch {
            val list = getItemList(mTask?.submitId.noneNullStringValue())
            withContext(Dispatchers.Main) {
                view.onItemListChanged(list)
            }
        }
    }

    /**
     * 插入一个新的Item
     */
    private fun insertItem(product: Product, count: Int) {
        val item = product.let {
            RecordItem().apply {
                submitId = mTask?.submitId.noneNullStringValue()
                name = it.name
                // The description has a leading space and the unit in parentheses, e.g. properties
                // Red and unit pcs give " Red(pcs)".
                desc = " " + it.propertiesName + "(" + it.unit + ")"
                stock = count
                this.barcode = it.barcode
                goodsId = it.goodsId
                // The outer id comes from the parsed goods extension and falls back through
                // notNull when that is absent.
                outerId = it.parseGoodsExt()?.outer_id.notNull()
                outerIdt = ""
                sellPrice = it.sellPrice
                mnemonicCode = it.mnemonicCode
                propertiesName = it.propertiesNameAttr
                unit = it.unit
                sysSkuId = it.uid
                isDelete = false
                isUploaded = false
                uploadTimes = 0
                modifyTime = DateUtils.getCurTimeLong()
                syncErrorMsg = ""
            }
        }
        try {
            mItemDao?.insertInTx(item)
        } catch (e: Exception) {

        }
        // The list is refreshed even when the insert threw.
        refreshItemList()
    }

    private fun updateItem(item: RecordItem, count: Int, isModifyMode: Boolean = false) {
        // In modify mode stock is set to count; otherwise a row flagged deleted restarts at count
        // and any other row adds count, e.g. stock 4 with count 2 becomes 6.
        if (isModifyMode) {
            item.stock = count
        } else {
            if (item.isDelete) {
                item.stock = count
            } else {
                item.stock += count
            }

            // Only the adding path updates modifyTime, which moves the row to the top of the list.
            item.modifyTime = DateUtils.getCurTimeLong()
        }
        // Every update clears both flags, so the row shows again in the list and counts as not
        // uploaded.
        item.isUploaded = false
        item.isDelete = false
        try {
            mItemDao?.updateInTx(item)
        } catch (e: Exception) {

        }
        refreshItemList()
    }

    /**
     * 查询已经存在该商品的item
     */
    fun getExistsItem(product: Product): RecordItem? {
        var queryResultList: List<RecordItem>? = null
        try {
            queryResultList = mItemDao?.queryBuilder()
                ?.where(
                    RecordItemDao.Properties.SubmitId.eq(mTask?.submitId.noneNullStringValue()),
                    RecordItemDao.Properties.Barcode.eq(product.barcode),
                    RecordItemDao.Properties.GoodsId.eq(product.goodsId)
                )
                ?.build()
                ?.list()
        } catch (e: Exception) {

        }
        return queryResultList?.firstOrNull()
    }

    /**
     * 查询已经存在该条码的item
     */
    fun getExistsItem(barcode: String): RecordItem? {
        // Matches any goodsId, so the "unknown" placeholders created by addUndefinedItem are found
        // here too.
        var queryResultList: List<RecordItem>? = null
        try {
            queryResultList = mItemDao?.queryBuilder()
                ?.where(
                    RecordItemDao.Properties.SubmitId.eq(mTask?.submitId.noneNullStringValue()),
                    RecordItemDao.Properties.Barcode.eq(barcode)
                )
                ?.build()
                ?.list()
        } catch (e: Exception) {

        }
        return queryResultList?.firstOrNull()
    }

    /**
     * 完成任务
     */
    private fun finishTask(remark: String, no: String, sum: Int, count: Int) {
        // The local task gets the server number, totals, remark and submit time; if the database
        // update throws, the view is still notified below.
        try {
            mTask?.isSubmitted = true
            mTask?.remark = remark
            mTask?.submitTime = DateUtils.getCurTimeLong()
            mTask?.no = no
            mTask?.count = count
            mTask?.sum = sum
            mTaskDao?.updateInTx(mTask)
        } catch (e: Exception) {

        }
        // The view receives the same number and totals that were written to the task.
        val submitRecordInfo = RecordSubmitInfo().apply {
            this.no = no
            this.sum = sum
            this.count = count
        }
        view.onSubmitTaskSuccess(submitRecordInfo)
    }

    private fun deprecateTask(remark: String, func: (result: Boolean, msg: String) -> Unit) {
        // The request carries the current task's submitId and the given remark.
        val body = ReqUtils.buildDeprecateTaskReq(mTask?.submitId.noneNullStringValue(), remark)
        val callback = object : SimpleCallBack<String>() {
            override fun onSuccess(t: String) {
                // The raw response is parsed into a result; isOk yields true with an empty
                // message, otherwise the server's message is passed on.
                val resultString = HttpResultUtil.getResultString(t.toString())
                if (resultString.isOk) {
                    func(true, "")
                } else {
                    func(
                        false,
                        resultString.msg
                    )
                }
            }

            override fun onError(e: ApiException) {
                // Any transport failure is reported as false with a fixed message.
                func(false, "网络请求失败")
            }
        }

        // The same host rule as uploadRecordToMdfs: a fixed host in debug builds, otherwise the
        // POS info's jxcHost.
        val baseUrl = if (Api.IS_DEBUG) "http://203.0.113.10/jxc_frame/public"
        else mPosInfo?.jxcHost.noneNullStringValue()

        // Builds host plus the finish path plus "?token=" followed by the token.
        val url = StringBuilder().apply {
            append(baseUrl).append(Api.INVENTORY_FINISH).append("?token=")
        }.apply {
            append(mPosInfo?.token.noneNullStringValue())
        }.toString()

        // The body is sent as form parameters through EasyHttp directly, unlike submission, which
        // goes through NetworkManager.
        EasyHttp.post(url).params(body).execute(callback)

    }
}
