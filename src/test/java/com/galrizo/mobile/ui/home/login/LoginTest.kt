/*
 * Tests the login screen through the AppTest helpers openMain and logIn. Checks cover what a
 * successful log-in stores: the MMKV app config and account keys, the WebView cookies and the
 * started VoicePlayService. Further tests cover the account-type rule and refusals, the WeChat
 * branch both without WeChat installed and through replies fed to WXEntryActivity, and the title
 * link that needs a browser to resolve.
 */
package com.galrizo.mobile.ui.home.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.service.VoicePlayService
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.utils.CookieUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun logInOpensTheMainScreenWithTheAppConfigSaved() {
        openMain()
        val config = MkvUtils.getAppConfig()!!
        assertEquals("3001", config.userInfo?.staffId)
        assertEquals(MANAGER, MMKV.defaultMMKV().getString("STAFF_EMAIL", ""))
        // nextStartedService reads the first service start Robolectric recorded; the log-in starts
        // VoicePlayService.
        assertEquals(VoicePlayService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        // the token comes back from A1 bare; A2 and the shop pages get it as the seller cookie, never prefixed twice
        assertTrue(config.cookieStr.matches(Regex("seller=[0-9a-f]{32}")))
        // The shop host's first cookie must be the same seller cookie that is stored in the
        // config.
        assertEquals(config.cookieStr, CookieManager.getInstance().getCookie("https://shop-host.example").split("; ")[0])
        // the password is not kept
        waitFor("saved account") { MMKV.defaultMMKV().getString("STAFF_PWD", null) != null }
        assertEquals("", MMKV.defaultMMKV().getString("STAFF_PWD", null))
        // domain and path are attributes of the seller cookie; the encrypted data is a cookie of its own
        CookieUtils.setYwkCookie("https://shop-host.example", "seller=abc", "e1")
        assertEquals("seller=abc; encryptData=e1", CookieManager.getInstance().getCookie("https://shop-host.example"))
    }

    @Test
    fun anElevenDigitMobileNumberLogsInAsPhoneAndAnythingElseAsEmail() {
        // 13800138000 has eleven digits and starts with 13, so it goes as a phone number and logs
        // in as staff 3002.
        openMain("13800138000", "guide5678")
        assertEquals("3002", MkvUtils.getAppConfig()?.userInfo?.staffId)

        // 12 is no mobile prefix: the number goes as an email, which no staff has
        val login = logIn("12800138000", "guide5678")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("登录失败") == true }
        assertEquals("登录失败 账号不存在", ShadowToast.getTextOfLatestToast())
        // A refused log-in leaves the login screen open.
        assertFalse(login.isFinishing)
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreRefused() {
        // Empty fields are refused with a toast right away, before any wait, while the wrong
        // password needs the server's answer.
        logIn("", "x")
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())
        logIn(MANAGER, "")
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        val login = logIn(MANAGER, "pass12345")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("登录失败") == true }
        assertEquals("登录失败 密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // A refused log-in starts no other activity.
        assertEquals(null, nextStarted(login))
    }

    @Test
    fun weChatLogInIsRefusedWithoutWeChat() {
        // Robolectric has no WeChat installed, so the click shows a dialog in place of starting a
        // log-in.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_wx_login).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("您还没有安装微信,无法使用微信登录", dialog.findViewById<TextView>(R.id.tv_content).text)
    }

    @Test
    fun weChatRepliesReachTheLoginScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // WeChat's part: it opens the app's callback screen, whose SDK hands it the reply
        fun reply(resp: SendAuth.Resp) = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().apply { onResp(resp) }
        assertTrue(reply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }).isFinishing)
        idleFor(100)
        // The idle lets the toast the cancel posts appear.
        assertEquals("操作取消", ShadowToast.getTextOfLatestToast())

        assertTrue(reply(SendAuth.Resp().apply { code = "wx-code-9999" }).isFinishing)
        // The wait ends once the toast differs from the earlier cancel message, which is the
        // server's answer to the invalid code.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() != "操作取消" }
        assertEquals("登录失败:微信授权码无效", ShadowToast.getTextOfLatestToast())

        reply(SendAuth.Resp().apply { code = "wx-code-3001" })
        // A valid code logs in and the login screen finishes, and the main screen it opens shows
        // staff 3001.
        waitFor("WeChat log-in") { login.isFinishing }
        open(login, MainActivity::class.java)
        assertEquals("3001", MkvUtils.getAppConfig()?.userInfo?.staffId)
    }

    @Test
    fun theAppTitleOpensTheProductSiteInABrowser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val title = login.findViewById<TextView>(R.id.tv_app)
        title.performClick()
        // Nothing resolves the site link yet, so the first click only shows a toast.
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast())

        val site = Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/app/app.html"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" } }
        // Registers a browser for exactly this intent. The next click then starts a chooser that
        // wraps the site intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(site, browser)
        title.performClick()
        val chooser = nextStarted(login)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("请选择浏览器", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(site.data, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }
}
