package com.galrizo.mobile.host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.PowerManager
import android.webkit.WebView
import android.widget.EditText
import com.galrizo.mobile.R
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.ui.home.login.LoginActivity
import com.galrizo.tts.BaiduTtsUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part around the app under test: what the device and the user do on a phone (install-time and granted
 * permissions, the battery exemption, ARouter's route scan) and what Robolectric does not reset between tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // ARouter initialises once per class loader and then keeps the first test's Application
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext").apply {
            isAccessible = true
            if (get(null) != null) set(null, app)
        }
        // the speech engine of an earlier test's process is gone
        BaiduTtsUtils::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(null, false)
    }

    @After
    fun releaseBus() {
        // the EventBus singleton outlives each test's activities
        val bus = EventBus.getDefault()
        val field = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (field.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
    }

    /** Runs the main looper (where network answers arrive) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The next activity [from] started, skipping the system's own screens (settings pages, permission requests). */
    fun nextStarted(from: Activity): Intent? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: return null
            if (intent.component?.packageName == app.packageName) return intent
            val action = intent.action ?: return intent
            if (!action.startsWith("android.settings.") && action != PackageManager.ACTION_REQUEST_PERMISSIONS) {
                return intent
            }
        }
    }

    /** Opens what [from] started next, as the system would, and returns it. */
    fun <T : Activity> open(from: Activity, type: Class<T>): T {
        val intent = nextStarted(from) ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        if (intent.component?.className != type.name) throw AssertionError("expected ${type.simpleName}, got $intent")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Types an account and password on the login screen and taps the button; returns the login screen. */
    fun logIn(account: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_account).setText(account)
        login.findViewById<EditText>(R.id.et_pwd).setText(password)
        login.findViewById<android.view.View>(R.id.bt_login).performClick()
        return login
    }

    /** Logs in with a staff account of the stand-in server's data and opens the main screen it leads to. */
    fun openMain(account: String = MANAGER, password: String = MANAGER_PASSWORD): MainActivity {
        val login = logIn(account, password)
        waitFor("log-in") { login.isFinishing }
        return open(login, MainActivity::class.java)
    }

    /** The web page's part: the page opens [url], which MainActivity's WebViewClient sees first. */
    fun openLink(main: MainActivity, url: String) {
        val web: WebView = main.mWebView
        if (!shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)) web.loadUrl(url)
    }

    companion object {
        // accounts of stubs/server/data.json
        const val MANAGER = "manager@galrizo.example"
        const val MANAGER_PASSWORD = "pass1234"
    }
}
