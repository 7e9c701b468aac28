/*
 * Limits refund-method strings to two request values via @StringDef; SOURCE retention means only
 * lint checks them, and nothing remains at runtime.
 */
package com.galrizo.mobile.bean.order

import androidx.annotation.StringDef

@Target(
    AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION
)
@StringDef(
    RefundMethod.BACK, RefundMethod.CASH
)
@Retention(AnnotationRetention.SOURCE)
annotation class RefundMethod {
    companion object {
        const val BACK = "refund"
        const val CASH = "cashPayRefund"
    }
}
