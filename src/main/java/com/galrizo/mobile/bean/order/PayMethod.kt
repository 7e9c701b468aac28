/*
 * Restricts payment-method strings to four request values, which Android lint checks through
 * @StringDef on parameters, fields and function returns.
 */
package com.galrizo.mobile.bean.order

import androidx.annotation.StringDef

@Target(
    AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION
)
@StringDef(PayMethod.CASH, PayMethod.GIFT_CARD, PayMethod.BANK, PayMethod.SCAN)
@Retention(AnnotationRetention.SOURCE)
annotation class PayMethod {
    companion object {
        const val CASH = "cashPay"
        const val GIFT_CARD = "giftCardPay"
        const val BANK = "swipeCardPay"
        const val SCAN = "micropay"
    }
}
