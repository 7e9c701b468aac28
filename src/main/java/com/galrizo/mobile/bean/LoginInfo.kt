/*
 * Holds order-entry page parameters; every property defaults to an empty string or false.
 */
package com.galrizo.mobile.bean

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

/**
 * 开单页参数, 与 PosInfo 同一份网页数据
 */
class LoginInfo {
    var encryptData: String = ""
    var encryptSignKey: String = ""

    /**
     * Each annotated property names its JSON key twice, once for fastjson and once for Gson. Both
     * names must change together, or the two libraries read different keys.
     */
    @JSONField(name = "modifyPricePermission")
    @SerializedName("modifyPricePermission")
    var isModifyPricePermission: Boolean = false

    @JSONField(name = "HOST")
    @SerializedName("HOST")
    var host: String = ""

    @JSONField(name = "COOKIE")
    @SerializedName("COOKIE")
    var cookie: String = ""

    @JSONField(name = "staff_id")
    @SerializedName("staff_id")
    var staffId: String = ""
}
