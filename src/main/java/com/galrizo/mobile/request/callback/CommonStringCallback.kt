/*
 * Unwraps a string HTTP response with HttpResultUtil and hands subclasses either the data string
 * or an error message, with network failures passed to error under a prefix.
 */
package com.galrizo.mobile.request.callback

import com.galrizo.mobile.utils.HttpResultUtil
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

abstract class CommonStringCallback<T> : SimpleCallBack<String>() {

    override fun onError(e: ApiException?) {
        error("网络异常:${e?.message}")
    }

    override fun onSuccess(t: String?) {

        val result = HttpResultUtil.getResultString(t.toString())
        if (result.isOk()){
            success(result.data)
        }else{
            error(result.msg)
        }

    }

    abstract fun success(data :String)

    abstract fun error(msg :String)
}
