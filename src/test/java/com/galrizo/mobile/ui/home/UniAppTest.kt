/*
 * Feeds the main screen a uniapp link and a mini-program version. The link carries Base64 JSON
 * holding a cookie, and the screen answers it with a toast instead of opening anything. A version
 * that equals the one already saved must not start a download.
 */
package com.galrizo.mobile.ui.home

import android.util.Base64
import com.galrizo.mobile.bean.AppVersion
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.widget.dialog.ProgressingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The web page's `uniapp://` link. */
class UniAppTest : AppTest() {

    @Test
    fun theUniAppLinkSendsTheUserToTheMiniProgram() {
        val main = openMain()
        // NO_WRAP keeps the encoded text on one line so it can sit inside the link.
        val pos = Base64.encodeToString("""{"COOKIE":"seller=pos-3001-7c1e"}""".toByteArray(), Base64.NO_WRAP)
        openLink(main, "uniapp://$pos")
        assertEquals("请在微信小程序中打开", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aMiniProgramVersionSavedBeforeIsNotLoadedAgain() {
        val main = openMain()
        val saved = AppVersion().apply { version = 7; versionName = "7.0.0"; url = "https://downloads.example/uni/7.wgt" }
        MkvUtils.putString(main, "UNI_APP_VERSION", JsonUtil.toJson(saved))
        // The version passed here equals the saved one, so no progress dialog should appear.
        main.onGetUniAppInfo(saved, "seller=pos-3001-7c1e")
        assertFalse(ShadowDialog.getLatestDialog() is ProgressingDialog)
    }
}
