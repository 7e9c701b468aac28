/*
 * Builds POST requests for the EasyHttp client and runs them with callbacks that deliver the
 * response as a typed object, a list, a plain string, or a string plus an error code. Callers
 * first get a PostRequest from one of the create overloads, which attach the shared device headers
 * and either form parameters or a JSON body. They then pass it to one of the request helpers. Each
 * helper returns the Disposable from execute, so the caller can cancel the call. The only shared
 * state is the lazily built header set.
 */
package com.galrizo.mobile.request

import android.os.Build
import com.galrizo.mobile.BuildConfig
import com.galrizo.mobile.request.callback.CommonCallback
import com.galrizo.mobile.request.callback.CommonStringCallback
import com.galrizo.mobile.request.callback.ErrorCodeStringCallback
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.JsonUtil
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.model.HttpParams
import com.zhouyou.http.request.PostRequest
import io.reactivex.disposables.Disposable

object NetworkManager {

    /**
     * Built once on first use and reused by every create overload, so the device model and app
     * version are read only once per process.
     */
    private val commonHeader: HttpHeaders by lazy {
        HttpHeaders().apply {
            put("DDB-DeviceType", "POS")
            put("DDB-DeviceModel", Build.MODEL)
            put("DDB-AppName", "DDB_MOBILE")
            put("DDB-AppVersion", BuildConfig.VERSION_NAME)
        }
    }

    /**
     * The response is parsed into clazz by CommonCallback before success runs.
     */
    fun <T : Any> request(
            req: PostRequest,
            clazz: Class<T>,
            fail: (msg: String) -> Unit = {},
            success: (data: T) -> Unit
    ): Disposable {
        val callback: CommonCallback<T> = CommonCallback(clazz)
        callback.setSuccessListener(success)
        callback.setErrorListener(fail)
        return req.execute(callback)
    }

    /**
     * Inline and reified so T::class.java is available at runtime for the list parse; the
     * listeners are noinline because the anonymous callback object captures them.
     */
    inline fun <reified T : Any> PostRequest.requestList(
            noinline onErrorListener: (msg: String) -> Unit = {},
            noinline onSuccessListener: (data: List<T>) -> Unit
    ): Disposable {
        return execute(object : CommonStringCallback<String>() {
            override fun success(data: String) {
                val parseListByFastJson = JsonUtil.parseListByFastJson(data, T::class.java)

                // A parse result that Checker reports as empty goes to onErrorListener with a
                // fixed message instead of reaching onSuccessListener.
                if (Checker.isEmptyMutableList(parseListByFastJson))
                    onErrorListener("没有数据")
                else
                    onSuccessListener(parseListByFastJson)
            }

            override fun error(msg: String) {
                onErrorListener(msg)
            }
        })
    }

    fun PostRequest.requestWithErrorCode(
            onErrorListener: (msg: String, errorCode: Int) -> Unit = { _, _ -> },
            onSuccessListener: (data: String) -> Unit
    ): Disposable {
        // Unlike the other helpers, the error path hands the numeric error code to the listener
        // along with the message.
        return execute(object : ErrorCodeStringCallback<String>() {
            override fun success(data: String) {
                onSuccessListener(data)
            }

            override fun error(msg: String, errorCode: Int) {
                onErrorListener(msg, errorCode)
            }
        })
    }

    fun requestOrigin(
            req: PostRequest,
            onErrorListener: (msg: String) -> Unit = {},
            onSuccessListener: (data: String) -> Unit
    ): Disposable {
        // Uses EasyHttp's SimpleCallBack directly rather than a project callback; the failure
        // message gets a fixed prefix, and if the exception is null the string concatenation
        // appends the text "null".
        return req.execute(object : SimpleCallBack<String>() {
            override fun onError(t: ApiException?) {
                onErrorListener("网络请求错误:" + t?.message)
            }

            override fun onSuccess(t: String) {
                onSuccessListener(t.toString())
            }
        })
    }

    fun request(
            req: PostRequest,
            onErrorListener: (msg: String) -> Unit = {},
            onSuccessListener: (data: String) -> Unit
    ): Disposable {
        // Like requestOrigin, but results arrive through CommonStringCallback's success and error
        // hooks instead of the SimpleCallBack ones.
        return req.execute(object : CommonStringCallback<String>() {
            override fun success(data: String) {
                onSuccessListener(data)
            }

            override fun error(msg: String) {
                onErrorListener(msg)
            }
        })
    } 

    /**
     * Extension form for callers that already hold their own SimpleCallBack.
     */
    fun PostRequest.request(back: SimpleCallBack<String>): Disposable {
        return execute(back)
    }

    /**
     * @param cookieStr cookie
     * @param map 原始参数map
     */
    fun create(url: String, cookieStr: String, map: Map<String, String>): PostRequest {
        // The cookie header is set before the shared headers, and the map's entries become the
        // request parameters.
        return EasyHttp.post(url)
                .headers("cookie", cookieStr)
                .headers(commonHeader).params(map)
    }

    /***
     * @param json json请求体
     */
    fun create(url: String, json: String): PostRequest {
        // Sends the JSON string as the request body and adds no cookie header.
        return EasyHttp.post(url)
            .headers(commonHeader).upJson(json)
    }

    /**
     * @param httpParams 请求参数
     */
    fun create(url: String, httpParams: HttpParams = HttpParams()): PostRequest {
        // With the default empty HttpParams, the request carries only the shared headers.
        return EasyHttp.post(url)
                .headers(commonHeader).params(httpParams)
    }

    fun create(url: String, cookieStr: String, httpParams: HttpParams): PostRequest {
        // Same header order as the map-based cookie overload, but the parameters come from an
        // HttpParams object.
        return EasyHttp.post(url)
                .headers("cookie", cookieStr)
                .headers(commonHeader).params(httpParams)
    } 

}
