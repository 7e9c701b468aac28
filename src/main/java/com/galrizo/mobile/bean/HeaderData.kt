/*
 * Holds one period's summary figures as read from JSON by fastjson or Gson; each property is
 * tagged with both @JSONField and @SerializedName, so either library fills the same field from the
 * same snake_case key.
 */
package com.galrizo.mobile.bean

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

class HeaderData {
    /**
     * 本期出库数
     */
    @JSONField(name = "init_sale_price")
    @SerializedName("init_sale_price")
    var saleAmount: Long = 0
        /**
         * Each property has a private setter, so other Kotlin code cannot assign these six values;
         * a key missing from the JSON leaves its field at 0.
         */
        private set

    /**
     * 本期出库数量
     */
    @JSONField(name = "sale_goods_num")
    @SerializedName("sale_goods_num")
    var saleCount = 0
        private set

    /**
     * 本期入库数
     */
    @JSONField(name = "refund_price")
    @SerializedName("refund_price")
    var returnAmount: Long = 0
        private set

    /**
     * 本期入库数量
     */
    @JSONField(name = "refund_goods_num")
    @SerializedName("refund_goods_num")
    var returnCount = 0
        private set

    /**
     * 本期实收
     */
    @JSONField(name = "total_payment")
    @SerializedName("total_payment")
    var realAmount: Long = 0
        private set

    /**
     * 剩余库存
     */
    @JSONField(name = "count_num")
    @SerializedName("count_num")
    var leftStock = 0
        private set
}
