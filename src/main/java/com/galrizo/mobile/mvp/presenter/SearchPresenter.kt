/*
 * Runs a product keyword search for SearchView. searchProduct posts a query built from the
 * keywords to the inventory host, using a token held in the PosInfo that init stores. It passes
 * the reply body to HttpResultUtil and maps each result to an inventory detail list for the view.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.mvp.view.SearchView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.noneNullStringValue
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class SearchPresenter : MvpNullObjectBasePresenter<SearchView>() {

    var mPosInfo: PosInfo? = null

    fun init(posInfo: PosInfo?) {
        mPosInfo = posInfo

    }


    /**
     * Both callbacks hide the loading state first. A null body reaches the parser as the text
     * "null" through toString.
     */
    fun searchProduct(keywords: String) {
        view.showLoading("搜索中....")
        val params = ReqUtils.buildPrdQueryReq(keywords)
        val callback = object : SimpleCallBack<String>() {
            override fun onSuccess(t: String?) {
                view.hideLoading()
                HttpResultUtil.getSearchResult(t.toString()) { res ->
                    if (res.isOk) {
                        // An OK result with no data is reported as no match rather than as an
                        // error.
                        if (res.data == null) {
                            view.showWarningDialog("没有查询到该数据")
                        } else {
                            view.onSearchSuccess(res.data.map { it.toInventoryDetail() }.toMutableList())
                        }

                    } else {
                        view.showWarningDialog(res.msg)
                    }
                }
            }

            override fun onError(e: ApiException?) {
                view.hideLoading()
                view.showWarningDialog("查询失败")
            }

        }
        // Built as jxcHost + INVENTORY_QUERY_PRD + "?token=" + token, so without init both parts
        // come from a null PosInfo.
        val url = "${noneNullStringValue(mPosInfo?.jxcHost)}${Api.INVENTORY_QUERY_PRD}?token=${noneNullStringValue(mPosInfo?.token)}"
        EasyHttp.post(url)
            .params(params)
            .execute(callback)
    }
}
