/*
 * Startup screen that shows the app name with a version label, goes full-screen, empties the cache
 * directory, and then either deletes an old database file and closes or asks for runtime
 * permissions. Control runs from onCreate to checkOldDb, then selectMode, then checkPermission. A
 * grant opens login after a one-second delay. A denial opens a dialog that either sends the user
 * to the system settings screen, which re-runs checkPermission on return, or goes to login anyway.
 * The only stored state is one boolean flag read and written through MkvUtils.
 */
package com.galrizo.mobile.ui.start

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galrizo.mobile.R
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.ui.home.login.LoginActivity
import com.galrizo.mobile.utils.FileUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.UiUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import java.io.File

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<TextView>(R.id.tv_app).text = "${getString(R.string.app_name)} v3.3.4"
        hide()
        // The cache is cleared before the database check, so it is emptied even on the launch that
        // finishes early.
        deleteCache(this)
        // checkOldDb returns false right after calling finish(), so permissions are requested only
        // once the stored flag has been cleared.
        if (checkOldDb()) {
            selectMode()
        }
    }

    /**
     * 检测已删除3.3.4之前旧版本数据
     */
    private fun checkOldDb(): Boolean {
        // The flag defaults to true, so on a launch with no stored value the file is deleted.
        // Storing false afterwards makes later launches skip this branch.
        if (MkvUtils.getBoolean(this, "isFirstV322", true)) {
            val dbPath = FileUtils.getDbPath(this)
            val fileName = "${packageName}_334.db"
            // File.delete returns false rather than throwing when the file does not exist, and
            // that result is not checked.
            File(dbPath, fileName).delete()
            Toast.makeText(this, "旧数据已删除,请重启app", Toast.LENGTH_SHORT).show()
            MkvUtils.putBoolean(this, "isFirstV322", false)
            // The activity closes here instead of continuing to login, so the user has to start
            // the app again, as the toast says.
            finish()
            return false
        }
        return true
    }

    private fun selectModeDebugOff(di: DialogInterface, i: Int) {
        Api.IS_DEBUG = false
    }

    private fun selectModeDebugOn(di: DialogInterface, i: Int) {
        Api.IS_DEBUG = true
    }

    private fun onSelectModeShow(di: DialogInterface) {
        checkPermission()
    }

    private fun selectMode() {
        checkPermission()
    }

    private fun deleteCache(context: Context) {
        // Any exception from the recursive delete is swallowed, so a cache problem does not stop
        // startup.
        try {
            val dir = context.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    //清除缓存
    private fun deleteDir(dir: File?): Boolean {
        // Deletion is depth-first because a directory can only be removed once it is empty. For
        // cache/a/b.txt it removes b.txt, then a, then the cache directory itself. The first
        // failed delete returns false at once and leaves the remaining siblings in place.
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (child in children) {
                val success = deleteDir(File(dir, child))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else if (dir != null && dir.isFile) {
            return dir.delete()
        } else {
            return false
        }
    }

    private fun hide() {
        supportActionBar?.hide()
        // These flags hide the status and navigation bars and lay content out beneath them. Sticky
        // immersive mode shows the bars only briefly after a swipe.
        findViewById<View>(android.R.id.content).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private fun checkPermission() {
        val permissions = mutableListOf(
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
        // CAMERA is requested only when UiUtils.isA9PosMachine() returns false.
        if (!UiUtils.isA9PosMachine()) {
            permissions.add(android.Manifest.permission.CAMERA)
        }
        AndPermission.with(this)
                .runtime()
                .permission(permissions.toTypedArray())
                .onGranted {
                    // The 1000 ms delay keeps the splash visible for about a second before moving
                    // on to login.
                    Handler().postDelayed({ toLogin() }, 1000)
                }
                .onDenied {
                    // it is the list of denied permissions, which the dialog turns into readable
                    // names.
                    showSettingDialog(it)
                }
                .start()
    }

    private fun showSettingDialog(permissions: List<String>) {
        // transformText maps permission strings to display labels, which are then joined one per
        // line into the message resource.
        val permissionNames = Permission.transformText(this, permissions)
        val message = getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames))
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting) { dialog, which ->
                    setPermission()
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                    // Cancel continues to login without the denied permissions.
                    toLogin()
                }
                .show()
    }

    private fun toLogin() {
        // The splash finishes after starting login, so pressing back from login does not return
        // here.
        LoginActivity.startPage(this)
        finish()
    }

    /**
     * 动态设定权限
     */
    private fun setPermission() {
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback {
                    // This runs when the user comes back from the settings screen. The grant/deny
                    // check repeats, so the dialog keeps reappearing until everything is granted
                    // or the user cancels.
                    checkPermission()
                }
                .start()
    }

}
