/*
 * Holds an order summary for a queried period: income and refund totals and counts, plus a
 * per-payment-type breakdown in itemList with one SummaryItem per entry.
 */
package com.galrizo.mobile.bean.order

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

/**
 * Each annotated property uses the same wire name for both Gson and fastjson, so either parser
 * fills it the same way; the unannotated fields below keep their Kotlin names.
 */
class OrderSummary {
    // 收入总计
    @SerializedName("totalPaymentFee")
    @JSONField(name = "totalPaymentFee")
    var incomeAmount: Long = 0

    // 收入次数
    @SerializedName("totalPaymentNum")
    @JSONField(name = "totalPaymentNum")
    var incomeNum: Int = 0

    /**
     * 实收总计
     */
    @SerializedName("totalIncomeFee")
    @JSONField(name = "totalIncomeFee")
    var realIncomeAmount: Long = 0
    /**
     * 退款总计
     */
    @SerializedName("totalRefundFee")
    @JSONField(name = "totalRefundFee")
    var refundAmount: Long = 0

    //退款次数
    @SerializedName("totalRefundNum")
    @JSONField(name = "totalRefundNum")
    var refundNum: Int = 0

    @SerializedName("paymentInfos")
    @JSONField(name = "paymentInfos")
    var itemList: MutableList<SummaryItem> = mutableListOf()

    /**
     * 查询的日期
     */
    var startTime: String = ""
    var endTime: String = ""



    /**
     * 职员信息
     */
    var staffId: String = ""
    var staffName: String = ""

    /**
     * 商户名称
     */
    var shopName: String = ""

    /**
     * 门店信息
     */
    var storeName: String = ""



}
