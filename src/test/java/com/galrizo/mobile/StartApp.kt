package com.galrizo.mobile

import android.app.Activity
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.start.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/**
 * The start example (README): launches the app from its launcher activity in Robolectric, twice, and prints each screen
 * it reaches. Not one of the tests: run it with -Dtest=StartApp.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        repeat(2) { launch ->
            println("== launch ${launch + 1}")
            var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            while (true) {
                println("screen: ${screen.javaClass.simpleName}")
                ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
                ShadowToast.reset()
                idleFor(1500)
                val intent = nextStarted(screen)?.takeIf { it.component != null } ?: break
                screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                    .setup().get()
            }
        }
    }
}
