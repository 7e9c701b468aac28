/*
 * Base activity for the app's MVP screens (Mosby), built around a Handler, a single dialog slot
 * and bus registration. onCreate keeps the screen on, creates the Handler, requests permissions,
 * registers with Bus and asks to skip battery optimization. onDestroy clears the Handler and
 * dialogs, then unregisters from Bus. Bus events arrive in onReceiveEvent and go to the
 * overridable onEvent, which handles app exit and the install prompt for a downloaded update.
 * Every dialog, the loading dialog included, goes through showDialog, which keeps at most one
 * dialog on screen and can swallow hardware key input while it shows.
 */
package com.galrizo.mobile.base

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.galrizo.mobile.bean.AppVersion
import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.BaseAppView
import com.galrizo.mobile.service.ScannerService
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.galrizo.mobile.widget.dialog.ProgressingDialog
import com.hannesdorfmann.mosby3.mvp.MvpActivity
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.umeng.analytics.MobclickAgent

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.reflect.KClass

/**
 * Subclasses get BaseAppView's toast, dialog and loading methods, plus Handler.Callback, whose
 * handleMessage is marked CallSuper.
 */
abstract class BaseActivity<V : MvpView, P : MvpPresenter<V>> : MvpActivity<V, P>(), BaseAppView, Handler.Callback {

    /**
     * Holds the current loading dialog. It is cleared when dismissed through hideLoading or
     * dismissLoadingDialog, and only if it was showing.
     */
    private var mProgressingDialog: ProgressingDialog? = null
    /**
     * The one dialog slot used by showDialog. Showing a new dialog dismisses the one held here.
     */
    private var mMsgDialog: Dialog? = null
    /**
     * Kept up to date only by the show and dismiss listeners that showDialog sets.
     */
    var mDialogIsShowing = false
    /**
     * Created in onCreate, so calling delayRun before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHandler: Handler

    /**
     * Page tag sent with the scanner start event. Subclasses override it to name themselves.
     */
    open fun getBusFromPage(): String {
        return ""
    }

    /**
     * Read from MkvUtils on every access, with no caching here.
     */
    val posInfo: PosInfo?
        get() = MkvUtils.getPosInfo(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mHandler = Handler()
        // Asked for on every onCreate of every subclass, with request code 99.
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE
            ), 99
        )
        // Registered after super.onCreate so onReceiveEvent gets bus events for the whole
        // lifetime, until onDestroy.
        Bus.reg(this)
        checkBatteryWhiteList()
    }

    /**
     * 检测后台续航 白名单
     */
    private fun checkBatteryWhiteList() {
        // The battery optimization whitelist API only exists from Android M (API 23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isIgnoringBatteryOptimizations()) {
                requestIgnoreBatteryOptimizations()
            }
        }
    }

    private fun isIgnoringBatteryOptimizations(): Boolean {
        // If the service is missing or of another type, this returns false, so the request is
        // still made.
        val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
        return powerManager?.isIgnoringBatteryOptimizations(this.packageName) ?: false
    }

    private fun requestIgnoreBatteryOptimizations() {
        // Any failure to open the settings screen, such as no activity handling the intent, is
        // swallowed so onCreate can finish.
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = Uri.parse("package:${this@BaseActivity.packageName}")
            }
            startActivity(intent)
        } catch (e: Throwable) {
        }
    }


    /**
     * Runs fuc after delayMillis, 500 by default, on the thread that ran onCreate. Pending runs
     * are removed in onDestroy.
     */
    open fun delayRun(delayMillis: Long = 500, fuc: () -> Unit) {
        mHandler.postDelayed({ fuc.invoke() }, delayMillis)
    }


    /**
     * With a hardware key device and ScannerService enabled, this posts SCANNER_START tagged with
     * getBusFromPage(). If the service is off, it shows a warning whose button opens accessibility
     * settings.
     */
    private fun openScanner() {
        if (hasScanGun()) { //有扫码设备
            if (isAccessibilitySettingsOn(this, ScannerService::class.java)) {
                Bus.post(BusEvent(EventCode.SCANNER_START, getBusFromPage(), ""))
            } else {
                showWarningDialog("请先开启扫码辅助服务\n设置-智能辅助-无障碍-服务-示例应用(开启)\n[ 注:不同手机厂商设置路径略有不同 ]") {
                    startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * 是否有扫码设备
     *
     * @return Boolean
     */
    private fun hasScanGun(): Boolean {
        // Any keyboard type other than KEYBOARD_NOKEYS counts as a scan device.
        return Configuration.KEYBOARD_NOKEYS != resources.configuration.keyboard
    }

    fun closeScanner() {
        // Sent with no page tag, so it is not tied to one screen.
        Bus.post(BusEvent(EventCode.SCANNER_STOP))
    }

    /**
     * 判断系统是否开启Android系统的 辅助服务
     *
     * @param mContext 当前的上下文，AccessibilityService的扩展类
     * @return true 即已经开启，false 即尚未开启AccessibilityService
     */
    private fun isAccessibilitySettingsOn(
        mContext: Context,
        clazz: Class<out AccessibilityService>
    ): Boolean {
        // Builds the "package/fully.qualified.Class" form used in the enabled-services setting.
        val service = mContext.packageName + "/" + clazz.canonicalName
        var accessibilityEnabled = 0
        try {
            // If the setting is missing, the value stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ACCESSIBILITY_ENABLED
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')
        if (accessibilityEnabled == 1) {
            val settingValue = Settings.Secure.getString(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            // The setting is a colon-separated list. For "a/a.X:com.p/com.p.ScannerService", the
            // second entry matches, ignoring case.
            mStringColonSplitter.setString(settingValue)
            while (mStringColonSplitter.hasNext()) {
                val accessibilityService = mStringColonSplitter.next()
                if (accessibilityService.equals(service, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * EventBus delivers this on the main thread, so onEvent can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: BusEvent) {
        onEvent(event)
    }

    /**
     * Subclasses that override this must call super to keep exit and update handling.
     */
    open fun onEvent(e: BusEvent) {

        // Every registered activity gets EXIT_APP, so each one finishes itself.
        if (e.type == EventCode.EXIT_APP) {
            finish()
        }

        if (e.type == EventCode.UPDATE_APP) {
            LogUtils.e("BaseActivity : onEvent")
            // event.data must be an AppVersion, or the cast throws ClassCastException.
            installNewApk(e.data as AppVersion)
        }

    }

    private fun installNewApk(av: AppVersion) {
        // A forced update only has an effect in MainActivity. There the negative button posts
        // EXIT_APP, and on other screens it only closes the dialog.
        val isForceUp = av.isForceUpdate && this is MainActivity
        val btnNagText = if (isForceUp) "退出" else "取消"
        val version = av.versionName
        val content =
            if (TextUtils.isEmpty(av.content)) "已下载最新安装包,点击安装" else av.content
        showDialog(
            MsgDialog(
                this,
                content,
                "版本更新$version",
                btnNagText,
                "安装"
            ).apply {
                // The dialog cannot be cancelled by back or an outside touch, so the user has to
                // press one of the two buttons.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setOnDismissListener { }
                setNegativeClickListener {
                    if (isForceUp) Bus.post(BusEvent(EventCode.EXIT_APP))
                }
                setPositiveClickListener {
                    // The APK is expected in the app's external Downloads dir, named after
                    // av.version. For example, version 12 gives "12.apk".
                    val mDownPathFile = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "${av.version}.apk")

                    val intent = Intent(Intent.ACTION_VIEW)
                    LogUtils.e("file : ${mDownPathFile.length()}")
                    // NEW_TASK lets the installer start as a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                        val apkUri = FileProvider.getUriForFile(
                            this@BaseActivity,
                            "$packageName.fileprovider",
                            mDownPathFile
                        )
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                    } else {
                        intent.setDataAndType(
                            Uri.fromFile(mDownPathFile),
                            "application/vnd.android.package-archive"
                        )
                    }
                    startActivity(intent)
                }
            }, true
        )
    }

    /**
     * Starts the activity class given by kCls with no extras.
     */
    open fun toPage(kCls: KClass<*>) {
        startActivity(Intent(this, kCls.java))
    }


    @CallSuper
    override fun handleMessage(msg: Message): Boolean {
        // Returning true marks each message as handled. Overrides must call super, as CallSuper
        // requires.
        return true
    }

    @CallSuper
    override fun onSessionInvalid(activityName: String) {
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * The positive text is empty, so only the acknowledge button is labelled. The dialog is
     * skipped if the activity is finishing or destroyed.
     */
    override fun showWarningDialog(msg: String) {
        val dialog = MsgDialog(
            this,
            msg,
            title = "提示",
            negBtnText = "知道了",
            posBtnText = ""
        )
        if (isRunning(this)) {
            showDialog(dialog, true)
        }
    }


    override fun showMsgDialog(
        msg: String,
        title: String,
        btnNeg: String,
        btnPos: String
    ) {
        val dialog = MsgDialog(this, msg, title, btnNeg, btnPos)
        if (isRunning(this)) showDialog(dialog, true)
    }

    /**
     * Same as above, but clickNeg runs when the negative button is pressed.
     */
    fun showWarningDialog(msg: String, clickNeg: () -> Unit) {
        val dialog = MsgDialog(
            this,
            msg,
            title = "提示",
            negBtnText = "知道了",
            posBtnText = ""
        )
        dialog.setNegativeClickListener(clickNeg)
        if (isRunning(this)) {
            showDialog(dialog, true)
        }
    }

    /**
     * The argument is only checked for null. The finishing and destroyed state is read from this
     * activity.
     */
    fun isRunning(activity: Activity?): Boolean {
        return activity != null && !isDestroyed && !isFinishing
    }

    override fun showLoading(msg: String) {
        showLoadingDialog(msg, true)
    }

    override fun showLoading(msg: String, cancelable: Boolean, delayMillis: Long) {
        showLoadingDialog(msg, cancelable)
    }

    /**
     * Any loading dialog already showing is dismissed first. showDialog then also replaces
     * whatever other dialog holds the slot.
     */
    private fun showLoadingDialog(content: String, cancelableOnTouchOutSide: Boolean) {
        dismissLoadingDialog()
        mProgressingDialog = ProgressingDialog(this, content, cancelableOnTouchOutSide)
        // When the dialog can't be cancelled by an outside touch, its back-event left button is
        // the way to dismiss it.
        if (!cancelableOnTouchOutSide) {
            //如果点击空白区域也不能取消
            mProgressingDialog!!.setOnBackEventListener(object : ProgressingDialog.OnBackEventListener {
                override fun onLeftBtnClick() {
                    dismissLoadingDialog()
                }

                override fun onRightBtnClick() {
                }
            })
        }
        if (isRunning(this)) {
            showDialog(mProgressingDialog, true)
        }
    }

    override fun hideLoading() {
        // If the dialog was created but never shown, the reference stays until the next
        // showLoadingDialog replaces it.
        if (mProgressingDialog != null && mProgressingDialog!!.isShowing) {
            mProgressingDialog!!.dismiss()
            mProgressingDialog = null
        }
    }

    override fun setLoadingProgress(progress: Int) {
        // Ignored when no loading dialog is showing.
        if (mProgressingDialog != null && mProgressingDialog!!.isShowing) {
            mProgressingDialog!!.setProgress(progress)
        }
    }

    override fun updateLoading(progress: Int, msg: String) {
        if (mProgressingDialog != null && mProgressingDialog!!.isShowing) {
            mProgressingDialog!!.setProgress(progress)
            mProgressingDialog!!.setContentText(msg)
        }
    }





    private fun dismissLoadingDialog() {
        if (mProgressingDialog != null && mProgressingDialog!!.isShowing) {
            mProgressingDialog!!.dismiss()
            mProgressingDialog = null
        }
    }

    /**
     * The listeners set here replace any show or dismiss listeners the caller set, such as the
     * empty one in installNewApk.
     */
    fun showDialog(dialog: Dialog?, interruptScannerEvent: Boolean=false) {
        if (mMsgDialog != null && mMsgDialog!!.isShowing) {
            mMsgDialog!!.dismiss()
        }
        mMsgDialog = dialog
        // Both listeners are set before show() so the show callback is not missed.
        mMsgDialog?.setOnDismissListener { mDialogIsShowing = false }
        mMsgDialog?.setOnShowListener { mDialogIsShowing = true }
        mMsgDialog?.show()
        if (interruptScannerEvent && dialog != null) {
            // Every key except BACK is consumed, so hardware scanner key input can't reach the
            // activity behind the dialog. BACK returns false, which leaves normal cancel handling
            // in place.
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) { //除返回键外，拦截所有按键
                    return@OnKeyListener false
                }
                true
            })
        }
    }

    /**
     * Null entries are skipped. Use hideView to remove views from layout with GONE.
     */
    fun showView(vararg views: View?) {
        for (view in views) {
            if (view != null) {
                view.visibility = View.VISIBLE
            }
        }
    }

    fun hideView(vararg views: View?) {
        for (view in views) {
            if (view != null) {
                view.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Pending delayRun tasks are dropped so they never run on a destroyed activity. Open
        // dialogs are dismissed before super.onDestroy so their windows don't outlive the
        // activity.
        mHandler.removeCallbacksAndMessages(null)
        mMsgDialog?.dismiss()
        dismissLoadingDialog()
        super.onDestroy()
        // Unregistered last, so bus events can still reach onEvent while super.onDestroy runs.
        Bus.unReg(this)
    }

}
