/*
 * Tests the splash page's start-up and background warning. A first launch shows the
 * old-data-deleted toast and finishes. A second launch goes on to the login page. Pausing and
 * stopping the splash, with the process lifecycle running, shows the warning toast about missed
 * payments.
 */
package com.galrizo.mobile.ui.start

import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    @Test
    fun firstLaunchWipesTheOldDatabaseThenTheNextOpensLogin() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("旧数据已删除,请重启app", ShadowToast.getTextOfLatestToast())
        assertTrue(first.isFinishing)

        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Lets a second pass before looking for the page the splash started.
        idleFor(1000)
        val login = open(second, LoginActivity::class.java)
        assertNotNull(login.findViewById(com.galrizo.mobile.R.id.bt_login))
        assertTrue(second.isFinishing)
    }

    @Test
    fun goingToTheBackgroundWarnsThatPaymentsMayBeMissed() {
        // on a device the manifest's provider starts the process lifecycle before any activity
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Clears the earlier toasts so the check at 122 can only see one shown after the splash
        // was stopped.
        ShadowToast.reset()
        splash.pause().stop()
        idleFor(1000)
        assertEquals("应用已进入后台,可能会听单异常", ShadowToast.getTextOfLatestToast())
    }
}
