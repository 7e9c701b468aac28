/*
 * Turns a raw string HTTP response into a typed result: HttpResultUtil unwraps the body, its data
 * field is parsed into clazz, and the outcome goes to whichever success or error listener was set
 * beforehand.
 */
package com.galrizo.mobile.request.callback

import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.JsonUtil
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class CommonCallback<T : Any>(private val clazz: Class<T>) : SimpleCallBack<String>() {

    override fun onError(e: ApiException?) {
        error("网络异常:${e?.message}")
    }

    override fun onSuccess(t: String?) {
        // A null body becomes the text "null" through toString, so it still goes through the
        // unwrapper.
        val result = HttpResultUtil.getResultString(t.toString())
        if (result.isOk()){
            val data = JsonUtil.parse(result.data, clazz)
            // A failed parse is reported as an error, and the return keeps success from running
            // with no value.
            data?: run {
                error("data null")
                return
            }
            success(data)
        }else{
            error(result.msg)
        }
    }

    /**
     * Stays null until setSuccessListener is called, so a result that arrives earlier is dropped.
     */
    private var onSuccessListener:((T)->Unit)? = null

    fun success(t :T){
        onSuccessListener?.invoke(t)
    }

    private var onErrorListener:((String)->Unit)? = null

    fun error(msg :String){
        onErrorListener?.invoke(msg)
    }

    fun setErrorListener(listener:(String)->Unit){
        onErrorListener = listener
    }

    fun setSuccessListener(listener:(T)->Unit){
        onSuccessListener = listener
    }
}
