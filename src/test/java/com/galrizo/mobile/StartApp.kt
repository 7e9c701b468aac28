package com.galrizo.mobile

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.ui.start.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/**
 * The start example (README): launches the app from its launcher activity in Robolectric, twice, logs in on the
 * screen it reaches with an account of the stand-in server and prints each screen. Not one of the tests: run it with
 * -Dtest=StartApp, with the stand-in server running.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        var screen: Activity? = null
        repeat(2) { launch ->
            println("== launch ${launch + 1}")
            screen = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        }
        val login = screen!!
        println("== log in as $MANAGER")
        login.findViewById<EditText>(R.id.et_account).setText(MANAGER)
        login.findViewById<EditText>(R.id.et_pwd).setText(MANAGER_PASSWORD)
        login.findViewById<View>(R.id.bt_login).performClick()
        waitFor("log-in") { login.isFinishing }
        follow(open(login, MainActivity::class.java))
    }

    /** Prints [first] and each screen it leads to; returns the last one. */
    private fun follow(first: Activity): Activity {
        var screen = first
        while (true) {
            println("screen: ${screen.javaClass.simpleName}")
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
            ShadowToast.reset()
            idleFor(1500)
            val intent = nextStarted(screen)?.takeIf { it.component != null } ?: return screen
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
        }
    }
}
