package com.galrizo.mobile.ui.scan

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name, so the name must stay as is
class `ScanActivity$$ARouter$$Autowired`: ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        // ARouter 自动填充 依赖注入
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute: ScanActivity = `object` as ScanActivity
        // Reads arg_from from the extras, keeping the field's current value when there are no
        // extras or the key is missing.
        substitute.mFromActivity = if (substitute.intent.extras == null) substitute.mFromActivity else substitute.intent.extras!!.getString("arg_from", substitute.mFromActivity)
    }
}
