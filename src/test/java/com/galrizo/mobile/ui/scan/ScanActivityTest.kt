/*
 * Tests the scan page opened by the main page. In the first test, the web page asks for a scan
 * through its JavaScript bridge, and the scanned text must come back to the callback it named. In
 * the second, two scan links in quick succession open only one scanner. openScanner checks that
 * the page the main page started is the scanner, brings it up with window focus, and waits until
 * it is usable; showToCamera then feeds camera frames into it.
 */
package com.galrizo.mobile.ui.scan

import android.view.View
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ScanActivityTest : AppTest() {

    /** Opens the scanner [main] started; its window gets the focus, which starts the camera. */
    private fun openScanner(main: MainActivity): ScanActivity {
        // The !! fails the test at once if the main page started nothing.
        val intent = nextStarted(main)!!
        assertEquals(ScanActivity::class.java.name, intent.component?.className)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().windowFocusChanged(true).get()
        // Polls until the back button has a click listener, which this test takes as the sign that
        // the camera permission step is done.
        waitFor("camera permission") { scan.findViewById<View>(R.id.back).hasOnClickListeners() }
        return scan
    }

    @Test
    fun aCodeScannedForThePageReachesItsCallback() {
        val main = openMain()
        // the page calls MDTAndroidSDK.execute("nativeScan", data, callback)
        val sdk = shadowOf(main.mWebView).getJavascriptInterface("MDTAndroidSDK")
        sdk.javaClass.getMethod("execute", String::class.java, String::class.java, String::class.java)
            .invoke(sdk, "nativeScan", "{}", "window.onScanned")
        val scan = openScanner(main)

        // A blank frame holds no code, so the page must stay open; only a frame with a readable
        // code, as at 71, finishes it.
        showToCamera(scan, null)
        assertFalse(scan.isFinishing)
        showToCamera(scan, "DDB1001")
        assertTrue(scan.isFinishing)
        // The callback name given at 66 is called with the scanned text quoted: "window.onScanned"
        // and DDB1001 give window.onScanned("DDB1001").
        waitFor("the page's callback") { shadowOf(main.mWebView).lastEvaluatedJavascript == "window.onScanned(\"DDB1001\")" }
    }

    @Test
    fun aSecondScanLinkWithinASecondIsRefused() {
        val main = openMain()
        // Two links back to back fall within one second, so the second one raises the
        // repeated-click toast.
        openLink(main, "scan://")
        openLink(main, "scan://")
        assertEquals("请勿重复点击", ShadowToast.getTextOfLatestToast())
        openScanner(main)
        // Only the first link started a scanner, so once it is opened nothing else is waiting to
        // start.
        assertEquals(null, nextStarted(main))
    }
}
