/*
 * Copies the ARG_BILL_JSON extra of RefundActivity's launch intent into its mBillJson, keeping the
 * current value when the intent has no extras or no such string.
 */
package com.galrizo.mobile.ui.home.order

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `RefundActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A null or non-RefundActivity target throws here or at the next line's !!.
        val substitute = target as RefundActivity?
        substitute!!.mBillJson = substitute.intent.extras?.getString(RefundActivity.ARG_BILL_JSON, substitute.mBillJson) ?: substitute.mBillJson
    }
}
