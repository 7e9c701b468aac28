package com.galrizo.mobile.service

import android.accessibilityservice.AccessibilityService
import android.view.KeyEvent
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.inventory.openInventory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The accessibility service that reads a hardware scanner's keys for the page that enabled it. */
class ScannerServiceTest : AppTest() {

    /** The system hands the service each key, down and up; returns whether it kept each from the app. */
    private fun ScannerService.type(code: String, enter: Boolean = true): Set<Boolean> =
        press(code.map { KeyEvent.keyCodeFromString("KEYCODE_$it") } + if (enter) listOf(KeyEvent.KEYCODE_ENTER) else listOf())

    private fun ScannerService.press(keys: List<Int>): Set<Boolean> {
        val onKeyEvent = AccessibilityService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java)
            .apply { isAccessible = true }
        return keys.flatMap { listOf(KeyEvent(KeyEvent.ACTION_DOWN, it), KeyEvent(KeyEvent.ACTION_UP, it)) }
            .map { onKeyEvent.invoke(this, it) as Boolean }.toSet()
    }

    @Test
    fun enabledForAPageItSendsThatPageTheScannedCodes() {
        val page = openInventory()
        val save = page.get().findViewById<TextView>(R.id.btn_save)
        val service = Robolectric.setupService(ScannerService::class.java)
        assertEquals(setOf(false), service.type("6901000000059"))

        // nothing in the app posts event 11 (BaseActivity.openScanner is never called): the host does
        Bus.post(BusEvent(11, page.get().getBusFromPage(), ""))
        // back and volume still reach the system
        assertEquals(setOf(false), service.press(listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(setOf(true), service.type("6901000000059"))
        waitFor("the code from Enter") { save.text == "保 存 (1/数量:1)" }
        assertEquals(setOf(true), service.type("6901000000059", enter = false))
        idleFor(500)
        waitFor("the code after a pause") { save.text == "保 存 (1/数量:2)" }

        page.pause().stop().destroy()
        assertEquals(setOf(false), service.type("6901000000059"))
    }
}
