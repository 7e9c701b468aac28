package com.galrizo.mobile.service

import android.content.Intent
import android.os.Environment
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.utils.FileUUIDUtils
import com.galrizo.mobile.widget.dialog.MsgDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.security.MessageDigest

/**
 * The stand-in server offers each app its own update file: ddb-mobile stays at 334 (this app's version), the build
 * for LANDI APOS terminals (ddb-mobile-pos) is at 335, so a test on such a terminal is offered an update.
 */
class CheckVersionServiceTest : AppTest() {

    private val downloads get() = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

    /** The system's part: runs the check the main screen started, until the service stops itself. */
    private fun checkVersion() {
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == CheckVersionService::class.java.name }
        val service = Robolectric.buildService(CheckVersionService::class.java, intent).create().startCommand(0, 1).get()
        waitFor("version check") { shadowOf(service).isStoppedBySelf }
    }

    private fun offer() = ShadowDialog.getLatestDialog() as MsgDialog

    private fun md5(file: File) = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    private fun serverMd5() = JSONObject(File(downloads, "version_server.json").readText()).getString("md5")

    private fun onTerminal() {
        ShadowBuild.setBrand("LANDI")
        ShadowBuild.setModel("APOS A8")
    }

    @Test
    fun theAppsOwnVersionOffersNothing() {
        openMain()
        checkVersion()
        assertEquals(334, JSONObject(File(downloads, "version_server.json").readText()).getInt("version"))
        assertFalse(ShadowDialog.getLatestDialog() is MsgDialog)
        assertFalse(File(downloads, "334.apk").exists())
    }

    @Test
    fun aNewerVersionIsDownloadedCheckedAndOfferedForInstall() {
        onTerminal()
        val main = openMain()
        checkVersion()
        assertEquals(serverMd5(), md5(File(downloads, "335.apk")))
        val offer = offer()
        assertEquals("版本更新3.3.5", offer.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("适配APOS扫码", offer.findViewById<TextView>(R.id.tv_content).text)
        assertEquals("取消", offer.findViewById<TextView>(R.id.btn_negative).text)

        offer.findViewById<TextView>(R.id.btn_positive).performClick()
        idleFor(100)
        val install = nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.galrizo.mobile.fileprovider/download/335.apk", install.dataString)
    }

    @Test
    fun aPackageOnDiskIsUsedOnlyWhileItsMd5Matches() {
        onTerminal()
        downloads.mkdirs()
        val apk = File(downloads, "335.apk").apply { writeText("an interrupted download") }
        openMain()
        checkVersion()
        assertEquals(serverMd5(), md5(apk))
        val first = offer()

        // the next start finds the intact package and offers it without fetching it again
        apk.setLastModified(1_000_000L)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        checkVersion()
        assertEquals(1_000_000L, apk.lastModified())
        assertNotSame(first, offer())
        assertTrue(offer().isShowing)
        // a digest that begins with a zero keeps it: "a" hashes to 0cc175b9...
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileUUIDUtils.getFileMD5(apk.apply { writeText("a") }))
    }
}
