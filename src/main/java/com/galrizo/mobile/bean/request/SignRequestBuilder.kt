/*
 * Collects request parameters, then stamps, signs and serializes them to JSON. Call init first to
 * seed the seller, staff and key entries, add further parameters, and finish with build.
 */
package com.galrizo.mobile.bean.request

import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.notNull

class SignRequestBuilder {
    val params = mutableMapOf<String, String>()
    var signKey: String = ""

    fun init(config: AppConfig?): SignRequestBuilder {
        return init(config?.userInfo?.sellerId.notNull(), config?.userInfo?.staffId.notNull(),config?.encryptSignKey.notNull())
    }


    fun init(sellerId: String, staffId: String, encryptSignKey: String): SignRequestBuilder {
        signKey = encryptSignKey
        // The key goes into params only as a placeholder; build blanks it, and the separate
        // signKey field is what actually signs.
        params += mutableMapOf(
            "seller_id" to sellerId,
            "staff_id" to staffId,
            "signKey" to encryptSignKey, //提交的时候签名掉
            "sign_type" to "MD5",
            "p_id" to "DdbApp"
        )
        return this
    }

    fun addParam(key: String, value: String): SignRequestBuilder {
        params[key] = value
        return this
    }

    fun addParamMap(map: Map<String, String>): SignRequestBuilder {
        // Later entries overwrite earlier ones with the same key, so adding a map after init can
        // replace seller_id or p_id.
        params += map
        return this
    }

    fun build(): String {
        // Each build stamps fresh seconds and a new nonce, overwriting any caller values; 12345678
        // ms gives "12345".
        params["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        params["nonce_str"] = ReqUtils.genUUID()
        //加密的传 ""
        params["signKey"] = ""
        val map = params.filterValues {
            Checker.isNotEmpty(it)
        }.toMutableMap()
        map["sign"] = ReqUtils.buildSign(map, signKey)
        return JsonUtil.toJson(map)

    }
}
