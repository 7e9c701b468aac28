/*
 * Turns a raw JSON response into an HttpResult. Each method reads errcode, with 1 as the fallback,
 * along with errmsg and data through JsonUtil. The methods differ only in how they decode data: as
 * one object, as a nested string, as the raw string, or as a list. The search and rank variants
 * parse inside an RxJava Observable and deliver to a callback through the Android main thread, so
 * the callback can run after the method returns.
 */
package com.galrizo.mobile.utils

import com.galrizo.mobile.bean.ChartSaleData
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.bean.HttpResult
import com.galrizo.mobile.bean.SearchPrdBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object HttpResultUtil {
    /**
     * data is pulled out as a JSON string and then decoded into clazz by JsonUtil.parse.
     */
    fun <T : Any> getResult(json: String, clazz: Class<T>): HttpResult<T> {
        val errcode = JsonUtil.getV(json, "errcode", 1)
        val errmsg = JsonUtil.getV(json, "errmsg", "")
        val data = JsonUtil.getV(json, "data", "")
        val parsedData = JsonUtil.parse(data, clazz)
        val result = HttpResult<T>()
        result.code = errcode
        result.msg = errmsg
        result.data = parsedData
        return result
    }

    fun getResultDataString(json: String): HttpResult<String> {
        LogUtils.e("getResultDataString")
        val errcode = JsonUtil.getV(json, "errcode", 1)
        val errmsg = JsonUtil.getV(json, "errmsg", "")
        val data = JsonUtil.getV(json, "data", "")
        // Reads one level deeper: the "data" key inside the outer data string, so a response like
        // {"data":{"data":"x"}} yields "x".
        val dataString = JsonUtil.getV(data, "data", "")
        val result = HttpResult<String>()
        result.code = errcode
        result.msg = errmsg
        result.data = dataString
        return result
    }

    fun getResultString(json: String): HttpResult<String> {
        val errcode = JsonUtil.getV(json, "errcode", 1)
        val errmsg = JsonUtil.getV(json, "errmsg", "")
        // The data field is kept as its undecoded string.
        val data = JsonUtil.getV(json, "data", "")
        val result = HttpResult<String>()
        result.code = errcode
        result.msg = errmsg
        result.data = data
        return result
    }

    fun getSearchResult(json: String, callback: (HttpResult<List<SearchPrdBean>>) -> Unit) {
        val errcode = JsonUtil.getV(json, "errcode", 1)
        val errmsg = JsonUtil.getV(json, "errmsg", "")
        val data = JsonUtil.getV(json, "data", "")
        // code and msg are set right away, while data is filled inside the Observable just before
        // emission.
        val result = HttpResult<List<SearchPrdBean>>()
        result.code = errcode
        result.msg = errmsg
        // With no subscribeOn, parsing runs on the calling thread during subscribe, and only
        // delivery to the callback is moved to the main thread.
        Observable.create<HttpResult<List<SearchPrdBean>>> { emitter ->
            val datas = JsonUtil.parseListByFastJson(data, SearchPrdBean::class.java)
            result.data = datas;
            emitter.onNext(result)
        }
                // 线程调度 subscribe()和observer()在不同线程，需要线程调度
                .observeOn(AndroidSchedulers.mainThread())
                // 订阅
                .subscribe { result -> callback(result) }
    }

    /**
     * Synchronous counterpart of the list variants: the chart list is parsed and returned
     * directly, without a callback.
     */
    fun getLineDataResult(json: String): HttpResult<List<ChartSaleData>> {
        val errcode = JsonUtil.getV(json, "errcode", 1)
        val errmsg = JsonUtil.getV(json, "errmsg", "");
        val data = JsonUtil.getV(json, "data", "");
        val datas = JsonUtil.parseListByFastJson(data, ChartSaleData::class.java);
        val result = HttpResult<List<ChartSaleData>>()
        result.code = errcode
        result.msg = errmsg
        result.data = datas
        return result
    }

    fun getDataRankResult(json: String, callback: (HttpResult<List<Goods>>) -> Unit) {
        val errcode = JsonUtil.getV(json, "errcode", 1)
        val errmsg = JsonUtil.getV(json, "errmsg", "")
        val data = JsonUtil.getV(json, "data", "")
        val result = HttpResult<List<Goods>>()
        result.code = errcode
        result.msg = errmsg
        Observable.create<HttpResult<List<Goods>>> { emitter ->
            val list: MutableList<Goods> = arrayListOf<Goods>()
            val datas = JsonUtil.parseListByFastJson(data, Goods::class.java)
            list.addAll(datas)
            result.data = list
            emitter.onNext(result)
        }
                // 线程调度 subscribe()和observer()在不同线程，需要线程调度
                .observeOn(AndroidSchedulers.mainThread())
                // 订阅
                .subscribe { result -> callback(result) }
    }

}
