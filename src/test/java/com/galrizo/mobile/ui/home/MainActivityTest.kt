/*
 * Opens the main screen through the inherited log-in helper and checks what it does with its web
 * view and with system intents: the page it loads, the file chooser, back presses, the quit and
 * switch-account links, and the battery prompt. Started activities and services are read back from
 * Robolectric's queues. Each test therefore reads them right after the action that should cause
 * them.
 */
package com.galrizo.mobile.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galrizo.mobile.App
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.service.CheckVersionService
import com.galrizo.mobile.service.VoicePlayService
import com.galrizo.mobile.ui.home.login.LoginActivity
import com.galrizo.mobile.utils.MkvUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    @Test
    fun theWorkbenchLoadsTheShopPageAndStartsItsServices() {
        val main = openMain()
        val web = shadowOf(main.mWebView)
        // The URL must match exactly, query included, so any added or reordered parameter fails
        // here.
        assertEquals("https://shop.example/app/?appopen=1&appversion=3.3.4&ostype=1&ref=ddb", web.lastLoadedUrl)
        assertTrue(main.mWebView.settings.userAgentString.startsWith("MDT.UCashier.Type.4."))
        assertNotNull(web.getJavascriptInterface("MDTAndroidSDK"))
        // Draining the whole queue collects every service the screen started, in any order.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(CheckVersionService::class.java.name in services)
        assertEquals(0L, (app as App).mDaoSession.recordTaskDao.count())

        // a link of the page that is none of the app's own loads in place
        openLink(main, "https://shop.example/app/orders?page=2")
        assertEquals("https://shop.example/app/orders?page=2", web.lastLoadedUrl)
    }

    @Test
    fun thePagePicksAnImageThroughTheSystemChooser() {
        val main = openMain()
        var picked: Array<Uri>? = null
        // The lambda receives the URIs the screen hands back to the page; the chooser parameters
        // are passed as null.
        shadowOf(main.mWebView).webChromeClient!!.onShowFileChooser(main.mWebView, { picked = it }, null)
        val chooser = nextStarted(main)!!
        assertEquals("图片选取", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val image = Uri.parse("content://media/external/images/media/7")
        // Sending the result back for the chooser intent lets the screen match it to its request
        // and pass the one URI to the callback.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), picked?.toList())
    }

    @Test
    fun backTwiceWithinTwoSecondsGoesHome() {
        val main = openMain()
        main.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        // The first press only shows the toast and starts nothing.
        assertEquals(null, nextStarted(main))
        main.onBackPressed()
        assertTrue(nextStarted(main)!!.hasCategory(Intent.CATEGORY_HOME))
        // The second press starts the home screen instead of finishing the activity, so the
        // activity stays alive.
        assertFalse(main.isFinishing)
    }

    @Test
    fun quitBlanksThePageCookiesAndReturnsToLogin() {
        val main = openMain()
        // the page's own session cookie, as its server would set it
        CookieManager.getInstance().setCookie("https://shop.example", "PHPSESSID=7f3a")
        openLink(main, "quit://")
        // Quitting empties the cookie's value instead of removing it, so the name remains with
        // nothing after the equals sign.
        assertEquals("PHPSESSID=", CookieManager.getInstance().getCookie("https://shop.example"))
        // Waits so that the switch to the login screen has run before it is looked for.
        idleFor(600)
        val login = open(main, LoginActivity::class.java)
        // Reaching the login screen stops the voice service.
        assertEquals(VoicePlayService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        // the account last logged in with is filled in again, its password not (it is not kept)
        idleFor(100)
        assertEquals(MANAGER, login.findViewById<EditText>(R.id.et_account).text.toString())
        assertEquals("", login.findViewById<EditText>(R.id.et_pwd).text.toString())
    }

    @Test
    fun switchingAccountOpensLoginWithThatAccountAndNoPassword() {
        val main = openMain()
        openLink(main, "https://shop.example/egou/index.php/apps/login/applogin?staffacc=13800138000")
        // The switch-account link finishes the main screen at once.
        assertTrue(main.isFinishing)
        val login = open(main, LoginActivity::class.java)
        idleFor(100)
        val pwd = login.findViewById<EditText>(R.id.et_pwd)
        assertEquals("13800138000", login.findViewById<EditText>(R.id.et_account).text.toString())
        assertEquals("", pwd.text.toString())

        // Logging in with a new password for the switched account saves that staff member's id,
        // 3002, in the config.
        pwd.setText("guide5678")
        login.findViewById<android.view.View>(R.id.bt_login).performClick()
        waitFor("log-in") { login.isFinishing }
        open(login, MainActivity::class.java)
        assertEquals("3002", MkvUtils.getAppConfig()?.userInfo?.staffId)
    }

    @Test
    fun theWhitelistPromptLeadsToTheBatterySettingsUntilTurnedOff() {
        val main = openMain()
        // The prompt shows on the first start.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("温馨提示", prompt.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val settings = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.action == Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS }
        assertEquals("package:${app.packageName}", settings.dataString)

        // asked again on the next start, until 不再提醒
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button does not stop the prompt: the next start builds and shows a new
        // dialog.
        assertTrue(again !== prompt && again.isShowing)
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleFor(100)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // After the negative button, the next start shows no new dialog, so the latest dialog is
        // still the old one.
        assertSame(again, ShadowDialog.getLatestDialog())
    }
}
