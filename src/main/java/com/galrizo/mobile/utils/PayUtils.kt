/*
 * Reads refund outcomes from a payment response and maps payment-method codes to categories,
 * display names and icons. Both refund checks take the "refund_list" array, pick one entry, and
 * return whether its pay_status counts as success through isOnlineRefundSuccess, together with its
 * pay_msg. The code functions compare exact, case-sensitive strings; getIcon also accepts
 * upper-case codes such as "WECHAT" and "BANKPAY" that the other functions treat as unknown.
 */
package com.galrizo.mobile.utils

import com.galrizo.mobile.R
import com.galrizo.mobile.bean.login.RefundConfig

object PayUtils {

    /**
     * 简单的退款单，是否退款成功
     */
    fun isSimpleRefundSuccess(json: String): Pair<Boolean, String> {
        val refundList = JsonUtil.getArray(JsonUtil.getV(json, "refund_list", ""))
        var item = ""
        // get(0) throws on an empty array; the empty catch leaves item as "", so the method
        // returns false with the fixed message.
        try {
            // 0表示取下标第一个的退款单
            item = refundList.get(0).toString()
        } catch (e: Exception) {
        }
        if (item == "") return Pair(false,"返回数据为空")
        val status = JsonUtil.getV(item, "pay_status", "")
        val msg = JsonUtil.getV(item, "pay_msg", "")
        return Pair(isOnlineRefundSuccess(status), msg)
    }

    /**
     * 是否退款成功
     */
    fun isRefundSuccess(outRefundNo: String, json: String) : Pair<Boolean, String> {
        val refundList = JsonUtil.getArray(JsonUtil.getV(json, "refund_list", ""))
        var item = ""
        // An empty array gives the range 0..-1, so the loop does not run. Every match overwrites
        // item, so the last entry with this out_refund_no is used: with R1, R2, R1 the third is
        // checked.
        for (i in 0..(refundList.length() - 1)) {
            val obj = refundList.get(i).toString()
            if (JsonUtil.getV(obj, "out_refund_no", "") == outRefundNo) {
                item = obj
            }
        }
        // No matching entry gives false with the fixed message, not any pay_msg from the response.
        if (item == "") return Pair(false,"返回数据为空")
        val status = JsonUtil.getV(item, "pay_status", "")
        val msg = JsonUtil.getV(item, "pay_msg", "")
        return Pair(isOnlineRefundSuccess(status), msg)
    }

    /**
     * @Description 是否线上退款成功 REFUND_PENDING退款处理中就是线上成功了
     */
    fun isOnlineRefundSuccess(status: String): Boolean {
        // Any other status, including an empty one, is false.
        return listOf("REFUND_SUCCESS", "REFUND_PENDING").contains(status)
    }

    /**
     * 是否是银行支付
     */
    fun isBankPay(name: String): Boolean {
        return "SwipeCardPay" == name
    }

    /**
     * 是否是线上支付
     */
    fun isOnlinePay(name: String): Boolean {
        // The gift card codes are listed here too, so every code for which isGiftPay is true is
        // also online.
        return when(name) {
            "WxMini", "GiftCardJsApi", "GiftCardMicro", "WxJsApi",
            "WxMicro", "UnionJsApi", "UnionMicro",
            "AliMini", "AliJsApi", "AliMicro" -> true
            else -> false
        }
    }

    /**
     * 是否是现金支付
     */
    fun isCashPay(name: String): Boolean {
        return "CashPay" == name
    }

    /**
     * 是否是礼品卡
     */
    fun isGiftPay(name: String):Boolean {
        return ("GiftCardMicro" == name || "GiftCardJsApi" == name)
    }

    fun getPayTypeNameZh(name: String): String {
        // Both gift card codes share one name, and any unlisted code, such as "CouponPay", falls
        // to "其它".
        return when (name) {
            "CashPay" -> "现金"
            "WxMini" -> "微信支付"
            "GiftCardJsApi" -> "礼品卡"
            "GiftCardMicro" -> "礼品卡"
            "WxJsApi" -> "微信支付"
            "WxMicro" -> "微信支付"
            "UnionJsApi" -> "云闪付"
            "UnionMicro" -> "云闪付"
            "AliMini", "AliJsApi", "AliMicro" -> "支付宝"
            "SwipeCardPay" -> "刷卡"
            else -> "其它"
        }
    }

    /**
     *  线上 现金支付  银行支付 现金券支付
     *  获取支付图标,区分还有一种非常小的样式，通过isMini来判断
     */
    fun getIcon(name: String, isMini: Boolean = false): Int {
        // Each branch returns the 12x12 drawable when isMini and the larger one otherwise; several
        // codes share a branch or an icon, for example "SwipeCardPay" and "BANKPAY" both give the
        // bank icon.
        return when (name) {
            "CashPay" -> {
                if (isMini) R.drawable.ic_pay_method_cash_12_12 else R.drawable.ic_pay_method_cash
            }

            "WECHAT", "WxMini" -> {
                if (isMini) R.drawable.ic_pay_wx_12_12 else R.drawable.ic_pay_wx_28_28
            }

            "GiftCardJsApi" -> {
                if (isMini) R.drawable.ic_pay_method_gift_card_12_12 else R.drawable.ic_pay_method_gift_card
            }

            "GiftCardMicro" -> {
                if (isMini) R.drawable.ic_pay_method_gift_card_12_12 else R.drawable.ic_pay_method_gift_card
            }

            "CouponPay" -> {
                if (isMini) R.drawable.ic_pay_method_coupon_12_12 else R.drawable.ic_coupon
            }

            "WxJsApi" -> {
                if (isMini) R.drawable.ic_pay_wx_12_12 else R.drawable.ic_pay_wx_28_28
            }

            "WxMicro" -> {
                if (isMini) R.drawable.ic_pay_wx_12_12 else R.drawable.ic_pay_wx_28_28
            }

            "GIFTCARDPAY" -> {
                if (isMini) R.drawable.ic_pay_method_gift_card_12_12 else R.drawable.ic_pay_method_gift_card
            }

            "REALCASH" -> {
                if (isMini) R.drawable.ic_pay_method_cash_12_12 else R.drawable.ic_pay_method_cash
            }

            "BANKPAY" -> {
                if (isMini) R.drawable.ic_pay_method_bank_12_12 else R.drawable.ic_pay_method_bank
            }

            "UnionJsApi", "UNIONPAY", "UnionMicro" -> {
                if (isMini) R.drawable.ic_pay_method_union_pay_12_12 else R.drawable.ic_pay_method_union_pay_28_28
            }

            "AliMini" -> {
                if (isMini) R.drawable.ic_pay_alipay_12_12 else R.drawable.ic_pay_alipay_28_28
            }

            "SwipeCardPay" -> {
                if (isMini) R.drawable.ic_pay_method_bank_12_12 else R.drawable.ic_pay_method_bank
            }

            "AliJsApi", "AliMicro", "ALIPAY" -> {
                if (isMini) R.drawable.ic_pay_alipay_12_12 else R.drawable.ic_pay_alipay_28_28
            }

            else -> {
                // Unknown codes fall back to the cash icon in the requested size.
                if(!isMini) R.drawable.ic_pay_method_cash else R.drawable.ic_pay_method_cash_12_12
            }
        }
    }

    /**
     * 根据支付方式确定是否可以退款
     * @param payMethod 支付方式
     * @param list 退款白名单
     * @return true表示可以退款
     */
    fun isRefundMethodOpened(payMethod: String, list: List<RefundConfig>): Boolean {
        // A method is refundable only if some entry's flag equals it exactly and that entry's
        // is_open is the string "1"; an empty list gives false.
        return list.any { it.flag == payMethod && it.is_open == "1" }
    }
}
