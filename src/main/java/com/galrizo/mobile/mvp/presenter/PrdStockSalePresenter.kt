/*
 * Presenter that queries product stock or sales data and hands the parsed result to its view. init
 * stores the host, token and cookie that queryData puts into the POST URL, the token query
 * parameter and the cookie header, so init must be called first. The callback parses the raw reply
 * and either passes the data on or shows a toast.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.PrdStockSaleRequest
import com.galrizo.mobile.bean.PrdStockSaleResponse
import com.galrizo.mobile.mvp.view.PrdStockSaleView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.utils.HttpResultUtil
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class PrdStockSalePresenter:MvpNullObjectBasePresenter<PrdStockSaleView>() {
    var mHost = ""
    var mToken = ""
    var mCookie =""

    fun init(host:String,token: String,cookie: String){
        mHost = host
        mToken = token
        mCookie = cookie
    }

    fun queryData(req:PrdStockSaleRequest){
        val params = req.build()
        // The loading indicator shown here is hidden on both the error and the success path of the
        // callback.
        view.showLoading("查询中...")
        val callback = object : SimpleCallBack<String>(){
            override fun onError(e: ApiException?) {
                view.hideLoading()
                view.showToast("查询失败:${e?.message}")
            }

            override fun onSuccess(t: String?) {
                view.hideLoading()
                // A null reply is passed on as the text "null" by toString, so parsing is still
                // attempted.
                val result = HttpResultUtil.getResult(t.toString(),PrdStockSaleResponse::class.java)
                if (result.isOk){
                    view.onQuerySuccess(result.data)
                }else{
                    view.showToast("查询失败:${result.msg}")
                }

            }
        }
        EasyHttp.post(mHost + Api.QUERY_PRD_STOCK_OR_SALES+"?token=$mToken").headers("cookie",mCookie).params(params).execute(callback)

    }
}
