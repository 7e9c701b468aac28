package com.galrizo.mobile.ui.home

import android.util.Base64
import com.galrizo.mobile.host.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** J40: the web page's `uniapp://` link. */
class UniAppTest : AppTest() {

    @Test
    fun theUniAppLinkSendsTheUserToTheMiniProgram() {
        val main = openMain()
        val pos = Base64.encodeToString("""{"COOKIE":"seller=pos-3001-7c1e"}""".toByteArray(), Base64.NO_WRAP)
        openLink(main, "uniapp://$pos")
        assertEquals("请在微信小程序中打开", ShadowToast.getTextOfLatestToast())
    }
}
