package com.galrizo.mobile.ui.home.login

import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.utils.MkvUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppTest() {

    @Test
    fun logInOpensTheMainScreenWithTheAppConfigSaved() {
        val main = openMain()
        assertEquals("3001", MkvUtils.getAppConfig()?.userInfo?.staffId)
    }
}
