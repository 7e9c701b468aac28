/*
 * Maps the payment-type codes a server uses for an order to drawable icons for display.
 */
package com.galrizo.mobile.bean.order

import com.galrizo.mobile.R

object OrderPayType {
    const val CASH = "REALCASH"//现金
    const val GIFT = "GIFTCARDPAY" //礼品卡
    const val ZFB = "ALIPAY"//支付宝
    const val WX = "WECHAT"//微信
    const val UNION = "UNIONPAY"//银联
    const val BALANCE = "BALANCE"//余额
    const val OTHER = "OTHERPAY"//其他
    const val BANK = "BANKPAY"//银行卡

    /**
     * BALANCE, OTHER and any unrecognised code, including lowercase variants such as "wx", fall
     * through to the cash icon.
     */
    fun getIcon(payTypeAbbr: String): Int = when (payTypeAbbr) {
        BANK -> R.drawable.ic_pay_method_bank
        GIFT -> R.drawable.ic_pay_method_gift_card
        UNION -> R.drawable.ic_pay_method_union_pay
        CASH -> R.drawable.ic_pay_method_cash
        ZFB -> R.drawable.ic_pay_method_zfb
        WX -> {
            R.drawable.ic_pay_method_wx
        }
        else -> R.drawable.ic_pay_method_cash
    }
}
