/*
 * Describes one payment type within an order summary; its real income is always recomputed as
 * incomeAmount minus refundAmount, so 1000 in and 300 refunded gives 700 whatever incomeFee
 * arrived.
 */
package com.galrizo.mobile.bean.order

import com.alibaba.fastjson.annotation.JSONField
import com.galrizo.mobile.utils.AmountUtils
import com.google.gson.annotations.SerializedName

class SummaryItem{
    // 收入条目总计
    @SerializedName("paymentFee")
    @JSONField(name = "paymentFee")
    var incomeAmount: Long = 0

    @SerializedName("paymentNum")
    @JSONField(name = "paymentNum")
    var incomeNum: Int = 0

    /**
     * 实收总计
     */
    @SerializedName("incomeFee")
    @JSONField(name = "incomeFee")
    var realIncomeAmount: Long = 0
        get() = incomeAmount - refundAmount

    /**
     * 退款总计
     */
    @SerializedName("refundFee")
    @JSONField(name = "refundFee")
    var refundAmount: Long = 0

    //退款次数
    @SerializedName("refundNum")
    @JSONField(name = "refundNum")
    var refundNum: Int = 0

    @SerializedName("paymentTypeDesc")
    @JSONField(name = "paymentTypeDesc")
    var typeName: String = ""

    /**
     * The default "wx" matches no OrderPayType code, so an item without paymentType shows the cash
     * icon.
     */
    @SerializedName("paymentType")
    @JSONField(name = "paymentType")
    var type : String = "wx"

    val payTypeIcon: Int
        get() = OrderPayType.getIcon(type)

    fun getPercent(orderSummaryRealIncome: Long): String {
        //得到百分比
        return try {
            // Passes the summary total first and this item's real income second, with 2 as the
            // last argument; any exception thrown yields the string "0".
            AmountUtils.divideDiscount(orderSummaryRealIncome, realIncomeAmount, 2)
        } catch (e: Exception) {
            "0"
        }
    }

}
