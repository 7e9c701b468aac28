/*
 * Fetches brand sales figures over HTTP for a BrandDataView. init stores the host, token, cookie
 * and brand id that every request reuses, so it must run before any query. queryHeaderData posts a
 * summary request and also starts queryData, which posts a ranking request. The summary goes to
 * the view as six card values and the ranking as a goods list. Each request shows a loading
 * indicator before posting and hides it on success or error, and failures surface as toasts
 * carrying the server or exception message.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.bean.HeaderData
import com.galrizo.mobile.bean.SalesDataRequest
import com.galrizo.mobile.mvp.view.BrandDataView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class BrandDataPresenter:MvpNullObjectBasePresenter<BrandDataView>(){

    var mHost:String =""
    var mToken:String = ""
    var mCookie:String = ""
    var mBrandId:String = ""

    fun init(host:String,token:String,cookie:String,brandId:String){
        mHost = host
        mToken = token
        mCookie = cookie
        mBrandId = brandId
    }


    /**
     * The -1 defaults for start and end pass unchanged into both request builders.
     */
    fun queryHeaderData(start:Long = -1,end: Long = -1){
        val param = ReqUtils.buildQueryTodayHeaderDataReq("",mBrandId,start,end)

        val call = object :SimpleCallBack<String>(){
            override fun onSuccess(t: String?) {

                view.hideLoading()
                val result = HttpResultUtil.getResult(t.toString(),HeaderData::class.java)
                if(result.isOk){
                    val header = result.data
                    // Missing header fields fall back to 0, so the view always receives six
                    // numbers.
                    view.setCardViewData(
                        header?.realAmount ?: 0,header?.saleCount ?: 0,
                        header?.saleAmount ?: 0,header?.returnCount ?: 0,
                        header?.returnAmount ?: 0, header?.leftStock ?: 0)
                }else {
                    view.showToast("查询失败:${result.msg}")
                }

            }

            override fun onError(e: ApiException?) {
                view.hideLoading()
                view.showToast("查询失败:${e?.message}")
            }
        }
        view.showLoading("查询中...")
        EasyHttp.post("$mHost${Api.QUERY_HEADER_DATA}?token=$mToken")
            .headers("cookie",mCookie)
            .params(param)
            .execute(call)

        // Starts without waiting for the header response, so both requests are in flight at once,
        // using saleType 1, sortBy 1 and orderBy -1.
        queryData(1,1,-1,start,end)
    }

    /**
     * saleType, sortBy and orderBy go directly into trade_type, sort_type and sort_sing. Results
     * are always grouped by goods.
     */
    fun queryData(saleType:Int,sortBy:Int,orderBy:Int,start: Long = -1,end: Long = -1){
        val req = SalesDataRequest()
        req.brand_id = mBrandId
        req.trade_type = saleType //销售类型 1销售额2 销售量3进货4退货5损耗
        req.sort_type = sortBy  //排序
        req.sort_sing =  orderBy //排序类型 1:降序 0:升序 默认：降序 排序名称- sort_type
        req.group_type = 1 //按照商品分组 1：商品 2：SPU
        req.start_time = start //开始时间 时间戳（s）
        req.end_time = end //结束时间，时间戳（s）

        val param = ReqUtils.buildQuerySalesDataList(req)
        val call = object : SimpleCallBack<String>(){
            override fun onSuccess(t: String?) {
                view.hideLoading()
                HttpResultUtil.getDataRankResult(t.toString()) {
                    if (it.isOk) {
                        // A null data list becomes an empty list, so onQuerySuccess still fires
                        // when no rows come back.
                        val list:MutableList<Goods> = it.data?.toMutableList() ?: ArrayList()
                        view.onQuerySuccess(list)
                    } else {
                        view.showToast("查询失败:${it.msg}")
                    }

                }
            }
            override fun onError(e: ApiException?) {
                view.hideLoading()
                view.showToast("查询失败:${e?.message}")
            }
        }
        view.showLoading("查询中...")
        EasyHttp.post("$mHost${Api.QUERY_DATA_RANK_LIST}?token=$mToken")
            .headers("cookie",mCookie)
            .params(param)
            .execute(call)
    }
}
