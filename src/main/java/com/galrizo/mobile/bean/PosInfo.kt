/*
 * Point-of-sale session settings read by fastjson or Gson; token comes from the encryptData key,
 * and host, jxcHost and cookie come from upper-case keys.
 */
package com.galrizo.mobile.bean

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

class PosInfo {
    @JSONField(name = "encryptData")
    @SerializedName("encryptData")
    var token: String = ""
    /**
     * This field, modifyPricePermission and entry have no annotation, so the JSON must use their
     * exact property names.
     */
    var encryptSignKey: String = ""
    var modifyPricePermission: Boolean = false

    @JSONField(name = "HOST")
    @SerializedName("HOST")
    var host: String = ""

    @JSONField(name = "JXC_HOST")
    @SerializedName("JXC_HOST")
    var jxcHost: String = ""

    @JSONField(name = "COOKIE")
    @SerializedName("COOKIE")
    var cookie: String = ""

    @JSONField(name = "staff_id")
    @SerializedName("staff_id")
    var staffId: String = ""

    @JSONField(name = "store_id")
    @SerializedName("store_id")
    var storeId: String = ""

    /**
     * Stays "sale" when the JSON does not supply it.
     */
    var entry: String = "sale"
}
