/*
 * Unwraps a string response like the other string callbacks but also passes an error code. Server
 * failures carry the result's own code, while transport failures use the fixed value -444. Parsing
 * runs in a launched coroutine, so success or error is called some time after onSuccess returns,
 * not during it.
 */
package com.galrizo.mobile.request.callback

import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.LogUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ErrorCodeStringCallback<T> : SimpleCallBack<String>() {

    override fun onError(e: ApiException?) {
        // Transport errors always report -444, a code set here and not taken from any response.
        error("网络异常:${e?.message}", -444)
    }

    override fun onSuccess(t: String?) {

        LogUtils.e("请求响应: $t")

        // Parse the response off the main thread, then deliver the result on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO){
                HttpResultUtil.getResultDataString(t.toString())
            }

            // Runs back on the main dispatcher, so subclasses may update UI in success and error.
            if (result.isOk()){
                success(result.data)
            }else{
                error(result.msg, result.code)
            }
        }
    }

    abstract fun success(data: String)

    abstract fun error(msg :String, errorCode: Int)
}
