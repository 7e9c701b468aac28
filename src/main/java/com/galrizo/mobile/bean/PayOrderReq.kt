/*
 * Mutable payment request with money amounts as Long and item counts as Int; clearCoupon resets
 * both coupon fields together.
 */
package com.galrizo.mobile.bean

class PayOrderReq {
    var initTotalPayment: Long = 0
    var orderPayment: Long = 0

    @Deprecated(message = "Inaccurate")
    var realPayment: Long = 0
    var wipeAmount: Long = 0
    var totalDiscountAmount: Long = 0
    var totalProductCount: Int = 0
    var totalGiftCount: Int = 0
    var outTradeNo: String = ""

    // coupon
    var useCouponsIds = ""
    var useCouponDiscountValue: Long = 0

    fun clearCoupon() {
        useCouponsIds = ""
        useCouponDiscountValue = 0
    }
}
