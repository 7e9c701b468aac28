/*
 * Keeps a local inventory-count list in the database and drives the inventory screen's view. init
 * must run first: it stores the POS session info, takes the inventory DAO from the application's
 * DAO session and fixes one submit id that new rows and the finish request share. Add, modify,
 * update and delete write rows through the DAO with isSync cleared and then report success or a
 * warning to the view. Products are looked up on the server by barcode, the finish request is sent
 * only once no row is left unsynced, and after the server accepts it all local rows are wiped.
 */
package com.galrizo.mobile.mvp.presenter

import android.app.Application
import com.galrizo.mobile.App
import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.bean.SearchPrdBean
import com.galrizo.mobile.db.dao.InventoryDetailDao
import com.galrizo.mobile.mvp.view.InventoryView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.noneNullStringValue
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InventoryPresenter :MvpNullObjectBasePresenter<InventoryView>() {
    /**
     * Null until init; every DAO call goes through ?. so before init, writes are skipped and
     * queries yield empty lists.
     */
    internal var mDao: InventoryDetailDao ?= null
    var mPosInfo: PosInfo?=null
    /**
     * Generated once in init; stamped on new rows in addInventoryDetails and on searched products,
     * and sent by finishInventory.
     */
    internal var mSubmitId: String = ""

    fun init(context: Application, posInfo: PosInfo?) {
        mPosInfo=posInfo
        // The context must be the App subclass, otherwise this cast throws ClassCastException.
        var app: App =context as App
        mDao= app.mDaoSession.inventoryDetailDao
        mSubmitId= MkvUtils.generateSubmitId(context)
    }

    /**
     * 添加条码
     */
    fun addInventoryDetails(list: List<InventoryDetail>) {
        // Matching and writing run on a background coroutine, then the view callback switches to
        // Main; where a stored row matches, insertList carries that stored row rather than the
        // passed item.
        GlobalScope.launch {
            var insertList=ArrayList<InventoryDetail>()
            var success=false
            for(detail in list) {
                detail.isSync=false
                // Rows are matched on barcode plus goodsId. For an existing row only stock is
                // replaced, not added to, addTime refreshed and the row marked undeleted and not
                // uploaded. The other fields of the incoming item are dropped, and the stored row
                // keeps its own submitId.
                var inDB=queryInDBInventoryDetail(detail)
                if(null != inDB) {
                    inDB.stock=detail.stock
                    inDB.addTime=System.currentTimeMillis()
                    inDB.isDelete=false
                    inDB.isSync=false
                    insertList.add(inDB)
                } else {
                    detail.submitId=mSubmitId
                    insertList.add(detail)
                }
            }
            // The whole batch is written in one transaction; an exception leaves success false, so
            // the view gets the warning dialog instead of the rows.
            try {
                mDao?.insertOrReplaceInTx(insertList)
                success=true
            } catch (e: Exception) {

            }
            withContext(Dispatchers.Main) {
                if(success) {
                    view?.onInventoryAddSuccess(insertList)
                } else {
                    view?.showWarningDialog("添加数据失败-数据库保存异常")
                }
            }
        }
    }

    /**
     * 删除一条盘点详情
     */
    fun deleteInventoryDetail(position: Int, detail: InventoryDetail) {
        // A stored row is soft deleted: it is flagged deleted and unsynced with a fresh addTime
        // instead of being removed, so checkAllSynced keeps counting it until it is marked synced.
        var inDB=queryInDBInventoryDetail(detail)
        inDB?.addTime=System.currentTimeMillis()
        inDB?.isDelete=true
        inDB?.isSync=false
        // The view is notified with the passed detail before the write, whether or not a stored
        // row was found; when none matches, nothing is written.
        view?.onInventoryDetailDelete(position, detail)
        try {
            if(null != inDB)
                mDao?.insertOrReplaceInTx(inDB)
        } catch (e: Exception) {

        }
    }

    /**
     * 删除一条盘点详情
     */
    fun deleteInventoryDetail(detail: InventoryDetail, position: Int) {
        // Unlike the other overload, this one flags the passed object itself without looking up
        // the stored row, and tells the view only after the write succeeds.
        var success=true
        detail.setIsDelete(true)
        detail.setIsSync(false)
        try {
            mDao?.insertOrReplaceInTx(detail)
        } catch (e: Exception) {
            success =false
        }
        if (success) {
            view?.onInventoryDetailDeleted(detail, position)
        } else {
            view?.showWarningDialog("删除数据失败-数据库更新异常")
        }
    }

    /**
     * 修改盘点详情数量，数据库中已有对应数据时修改该数据，否则保存传入的数据
     */
    fun modifyInventoryCount(detail: InventoryDetail, count: Int,position: Int=-1) {
        // Stock is set, not added: a stored row with stock 5 and count 3 ends with stock 3; with
        // no match, the passed detail is saved as a new row.
        var target=queryInDBInventoryDetail(detail)
        if(null == target) target=detail
        target.stock=count
        target.addTime=System.currentTimeMillis()
        var success=false
        target.isDelete=false
        target.isSync=false
        try {
            mDao?.insertOrReplaceInTx(target)
            success=true
        } catch (e: Exception) {

        }
        if(success) {
            // position keeps its default -1 when called from searchProduct.
            view?.onModifyInventoryCountSuccess(target,position)
        } else {
            view?.showWarningDialog("修改数据失败-数据库更新异常")
        }
    }

    /**
     * 修改一条盘点详情数据
     */
    fun updateInventoryDetail(detail: InventoryDetail, count: Int) {
        // No lookup by barcode and goodsId here, so which row is replaced depends on the key the
        // passed object already carries.
        detail.stock=count
        detail.addTime=System.currentTimeMillis()
        var success=false
        detail.isDelete=false
        detail.isSync=false
        try {
            mDao?.insertOrReplaceInTx(detail)
            success=true
        } catch (e: Exception) {

        }
        if(success) {
            view?.onUpdateInventoryDetailSuccess(detail)
        } else {
            view?.showWarningDialog("修改数据失败-数据库更新异常")
        }
    }

    /**
     * 在数据库查找盘点详情
     */
    internal fun queryInDBInventoryDetail(detail: InventoryDetail): InventoryDetail? {
        var list: List<InventoryDetail> =ArrayList<InventoryDetail>()
        try {
            // Both conditions must hold; rows flagged deleted still match, which is how
            // addInventoryDetails revives them. A failed query or a null DAO leaves the list empty
            // and yields null, and with several matches the first is used.
            list=mDao?.queryBuilder()?.where(InventoryDetailDao.Properties.Barcode.eq(detail.barcode),InventoryDetailDao.Properties.GoodsId.eq(detail.goodsId))?.build()?.list() ?: ArrayList()
        } catch (e: Exception) {

        }
        return if(list.size>0) list[0] else null
    }

    /**
     * 通过条码从服务器查询商品信息
     */
    fun searchProduct(barcode: String,showModifyCountDialog: Boolean=true) {
        // With showModifyCountDialog false, the product is saved straight away with count 1, so
        // rescanning a stored product resets its stock to 1.
        view?.showLoading("搜索中....")
        var params = ReqUtils.buildPrdBarcodeQueryReq(barcode)
        var callback = object : SimpleCallBack<String>() {
            override fun onSuccess(t: String?) {
                view?.hideLoading()
                // An ok result with null data means the barcode matched no product.
                var result = HttpResultUtil.getResult(t.toString(), SearchPrdBean::class.java)
                if (result.isOk()) {
                    if (null == result.data) {
                        view?.showWarningDialog("没有查询到该商品")
                    } else {
                        result.data?.run {
                            var detail=toInventoryDetail()
                            detail.submitId=mSubmitId
                            if(showModifyCountDialog) {
                                view?.onQuerySuccess(detail,showModifyCountDialog)
                            } else {
                                modifyInventoryCount(detail,1)
                            }
                        }
                    }
                } else{
                    view?.showWarningDialog(result.msg)
                }
            }

            override fun onError(e: ApiException) {
                view?.hideLoading()
                view?.showWarningDialog("查询失败")
            }
        }
        var token = mPosInfo?.token.noneNullStringValue()
        var cookie = mPosInfo?.cookie.noneNullStringValue()
        // The token travels in the query string and the cookie in a header of the POST.
        var url = StringBuilder().append(mPosInfo?.jxcHost.noneNullStringValue()).append(Api.INVENTORY_QUERY_PRD_BY_BARCODE).append("?token=").append(token).toString()
        EasyHttp.post(url).headers("cookie", cookie).params(params).execute(callback)
    }

    /**
     * Counts rows whose isSync is not true, deleted ones included; a failed query counts as 0.
     */
    private fun checkAllSynced():Int {
        var list: List<InventoryDetail> =ArrayList<InventoryDetail> ()
        try {
            list=mDao?.queryBuilder()?.where(InventoryDetailDao.Properties.IsSync.notEq(true))?.build()?.list() ?: ArrayList()
        } catch (e: Exception) {

        }
        return list.size
    }

    /**
     * 完成盘点
     */
    fun finishInventory(remark: String) {
        var noSyncCount=checkAllSynced()
        // Finishing proceeds only when every row is synced; otherwise the list is reloaded and the
        // warning shows how many remain.
        if(noSyncCount==0) {
            view?.showLoading("请稍候....")
            var params = ReqUtils.buildInventoryFinish(mSubmitId, remark)
            var callback = object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    view?.hideLoading()
                    var resultString = HttpResultUtil.getResultString(t.toString())
                    if (resultString.isOk()) {
                        // Local data is wiped only after the server accepts the finish request.
                        deleteAllData()
                    } else {
                        view?.showWarningDialog(resultString.msg)
                    }
                }

                override fun onError(e: ApiException) {
                    view?.hideLoading()
                    view?.showWarningDialog("操作失败")
                }
            }
            var url = StringBuilder().append(mPosInfo?.jxcHost.noneNullStringValue()).append(Api.INVENTORY_FINISH).append("?token=").append(mPosInfo?.token.noneNullStringValue()).toString()
            // Unlike searchProduct, this request sends no cookie header.
            EasyHttp.post(url)
                    .params(params)
                    .execute(callback)
        } else {
            loadAllInventoryDetailFromDB()
            view?.showWarningDialog("后台有${noSyncCount}条数据未完成上传\n您可以左滑点击上传或下拉刷新列表\n[ 注: 列表左边灰色●标记为还未上传 ]")
        }
    }

    /**
     * 删除所有数据
     */
    private fun deleteAllData() {
        // deleteAll empties the table and detachAll clears the DAO's identity scope, so cached
        // entity objects are not handed back later.
        mDao?.deleteAll()
        mDao?.detachAll()
        view?.onInventoryFinish()
    }

    /**
     * 从数据库加载盘点数据
     */
    fun loadAllInventoryDetailFromDB() {
        view?.showLoading("加载中")
        // The query runs off the main thread; loading is hidden on both the success and failure
        // paths.
        GlobalScope.launch {
            try {
                loadInventoryList()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    view?.showToast("加载数据失败!")
                    view?.hideLoading()
                }
            }
        }
    }

    /**
     * 查询未删除的盘点详情并在主线程刷新列表
     */
    private suspend fun loadInventoryList() {
        // Rows flagged deleted are left out of the shown list, yet checkAllSynced still counts
        // them while they are unsynced.
        var list = mDao?.queryBuilder()
                ?.where(InventoryDetailDao.Properties.IsDelete.notEq(true))
                ?.build()?.list() ?: ArrayList()
        withContext(Dispatchers.Main) {
            view?.hideLoading()
            view?.onLoadDataFromDB(list)
        }
    }
}

/**
 * 由查询到的商品生成一条未同步的盘点详情,数量为1;盘点单编号由调用方设置
 */
internal fun SearchPrdBean.toInventoryDetail(): InventoryDetail {
    var detail=InventoryDetail()
    detail.barcode=this.barcode
    detail.goodsId=goodsId
    detail.name=name
    // Combines propertiesName and unit, so "Red" with unit "box" gives "Red(box)".
    detail.desc= "$propertiesName($unit)"
    detail.outerId=outerId
    detail.outerIdt=outerIdt
    detail.mnemonicCode=mnemonicCode
    detail.isDelete=false
    detail.isSync=false
    detail.stock=1
    detail.addTime=System.currentTimeMillis()
    return detail
}
