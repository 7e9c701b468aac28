/*
 * Hosts the shop web app in a WebView and turns the page's requests into native screens and
 * actions. onCreate builds the WebView through initView and configWebViewSettings, loads the start
 * page, then shows the whitelist reminder and starts the version service. The page reaches native
 * code in two ways: custom-scheme navigations, which interceptUrl routes by prefix, and calls to
 * MDTAndroidSDK.execute. A scan started either way returns through onEvent, which passes the code
 * to the JS callback name that execute saved. File picking spans onShowFileChooser, which keeps
 * the callback, and onActivityResult, which completes it.
 */
package com.galrizo.mobile.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.galrizo.mobile.App
import com.galrizo.mobile.BuildConfig
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.AppVersion
import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.presenter.MainPresenter
import com.galrizo.mobile.mvp.view.MainView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.service.CheckVersionService
import com.galrizo.mobile.ui.home.data.center.DataCenterActivity
import com.galrizo.mobile.ui.home.guide.PlaceOrderActivity
import com.galrizo.mobile.ui.home.login.LoginActivity
import com.galrizo.mobile.ui.home.record.RecordTaskActivity
import com.galrizo.mobile.ui.init.Router
import com.galrizo.mobile.ui.scan.ScanActivity
import com.galrizo.mobile.utils.CookieUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.SettingUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.UrlUtils
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.getValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * MVP view for MainPresenter; the base class gets the presenter from createPresenter and delivers
 * the onGetUniAppInfo, onGetUniAppInfoFail and onReleaseUniAppWgt callbacks.
 */
class MainActivity : BaseActivity<MainView, MainPresenter>(), MainView {
    /**
     * Time of the last back press that showed the exit hint; onBackPressed compares it against a
     * 2000 ms window.
     */
    private var mExitTime: Long = 0
    /**
     * Pending WebView file-chooser callback; onActivityResult answers it once and then clears it,
     * so a later result cannot answer it again.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Time of the last scan attempt, used by scanCode for its 1000 ms debounce.
     */
    private var mLastStartTime = 0L
    /**
     * Created in configWebViewSettings; reading it before initView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mWebView: WebView
    private var mLoginId = ""
    /**
     * Request code that onActivityResult matches to the image chooser.
     */
    private val FILE_CHOOSER_RESULT_CODE = 10000
    /**
     * JS function name from the latest execute call; every later call overwrites it, so a scan
     * result goes only to the most recent callback.
     */
    private var mJsCallbackMethodName = ""
    private var mNativeMethodName = ""
    private var isGetUniAppInfo = false

    private val mJsInterface = object {
        @JavascriptInterface
        fun execute(name: String, data: String, callback: String) {
            mJsCallbackMethodName = callback
            mNativeMethodName = name
            LogUtils.d("JsCall: $name , data: $data")
            when (name) {
                "nativeScan" -> scanCode()
            }
        }
    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    companion object {
        fun startPage(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The view is built first, so the WebView exists and starts loading before the dialog and
        // the service are set up.
        initView()
        showAlert()
        startService(Intent(this, CheckVersionService::class.java))
        (application as App).initDaoSession(this)
    }

    private fun initView() {
        configWebViewSettings()
        findViewById<FrameLayout>(R.id.frame).addView(mWebView)
    }

    /**
     * Builds the WebView, sets its settings and clients, and loads the start page, all before
     * initView attaches it to the layout.
     */
    private fun configWebViewSettings() {
        mWebView = WebView(this)
        val settings = mWebView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.builtInZoomControls = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.savePassword = true
        settings.saveFormData = true
        val ua = mWebView.settings.userAgentString
        // Puts a fixed marker in front of the system user agent; the page receives this string
        // with every request.
        mWebView.settings.userAgentString = "MDT.UCashier.Type.4.$ua"

        // 设置POS机User-Agent
        if (UiUtils.isPosMachine()) {
            // On POS devices the whole user agent is replaced by this fixed string, dropping the
            // system one set above.
            val posUserAgent =
                "MDT.UCashier.Type.4" + ".Mozilla/5.0 (Linux; Android 8.0; Pixel 2 Build/OPD3.170816.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Mobile Safari/537.36"
            mWebView.settings.userAgentString = posUserAgent
        }
        settings.setGeolocationEnabled(true)
        settings.domStorageEnabled = true
        settings.blockNetworkLoads = false
        settings.blockNetworkImage = false
        // Page scripts call window.MDTAndroidSDK.execute(name, data, callback).
        mWebView.addJavascriptInterface(mJsInterface, "MDTAndroidSDK")
        mWebView.requestFocus()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            // Returning true means the app takes over filePathCallback and must call
            // onReceiveValue on it, which onActivityResult does.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                mFilePathCallback = filePathCallback
                openImageChooserActivity()
                return true
            }
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val ua = view?.settings?.userAgentString
                Log.e("TAG", "onPageFinished -> UA = ${ua.noneNullStringValue()}")
                CookieUtils.printCookies(url.toString(), "页面结束")
            }

            override fun onReceivedSslError(
                pWebView: WebView?,
                sHandler: SslErrorHandler?,
                pError: SslError?
            ) {
                // cancel() stops the load whenever any SSL error occurs, so such a page is never
                // shown.
                sHandler?.cancel()
            }

            override fun shouldOverrideUrlLoading(pWebView: WebView?, pUrl: String?): Boolean {
                Log.e("TAG", " ==== url $pUrl====")
                // Every navigation goes through interceptUrl, which loads plain URLs itself.
                return interceptUrl(pUrl, pWebView)
            }
        }
        // The debug build loads its own login page; the early return keeps the release URL from
        // loading over it.
        if (Api.IS_DEBUG) {
            mWebView.loadUrl("http://app.shop.example/egou/index.php/apps/login/applogin")
            return
        }
        // The release start URL carries the app version name and an OS type in its query.
        mWebView.loadUrl("https://shop.example/app/?appopen=1&appversion=${BuildConfig.VERSION_NAME}&ostype=1&ref=ddb")
    }

    /**
     * Debounces scans. Taps at 0, 600 and 1700 ms: the first opens ScanActivity, the second shows
     * a toast, and the third opens it, because the stamp moved to 600 ms even though that tap was
     * rejected.
     */
    private fun scanCode() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - mLastStartTime > 1000) {
            // The "MainActivity" tag returns with the scan result, and onEvent filters on it.
            ScanActivity.startPage(this, "MainActivity")
        } else {
            Toast.makeText(this, "请勿重复点击", Toast.LENGTH_SHORT).show()
        }
        mLastStartTime = currentTime
    }

    /**
     * Opens a system chooser for a single openable image; the result comes back under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private fun openImageChooserActivity() {
        val imageTypes = "image/*"
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = imageTypes
        startActivityForResult(Intent.createChooser(intent, "图片选取"), FILE_CHOOSER_RESULT_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            FILE_CHOOSER_RESULT_CODE -> {
                val uri = data?.data
                // A cancel or a result without a URI answers with an empty array, so the page's
                // file input is not left waiting.
                if (resultCode == Activity.RESULT_CANCELED || uri == null) {
                    mFilePathCallback?.onReceiveValue(arrayOf())
                } else {
                    mFilePathCallback?.onReceiveValue(arrayOf(uri))
                }
                mFilePathCallback = null
            }
        }
    }

    /**
     * Routes a navigation by prefix, and the first match wins. Null returns false so WebView
     * handles it. Every other URL returns true, and anything that matches no prefix is loaded
     * again into the same WebView.
     */
    private fun interceptUrl(url: String?, webView: WebView?): Boolean {
        if (url == null) {
            return false
        }
        if (url.startsWith("login")) {
            val loginId = url.replace("login://", "")
            if (mLoginId != loginId) {
                mLoginId = loginId
            }
            return true
        }
        if (url.startsWith("scan")) {
            scanCode()
            return true
        }
        if (url.startsWith("quit")) {
            Log.e("TAG", "====== stopPush ========")
            mLoginId = ""
            CookieUtils.remove("https://shop.example")
            // Handler() binds to the current thread's looper, the main thread here. After the 500
            // ms delay the login screen opens only if this activity is still alive.
            Handler().postDelayed({
                if (!isDestroyed && !isFinishing) {
                    LoginActivity.startPage(this)
                }
            }, 500)
            return true
        }
        if (url.startsWith("placeorder")) {
            // The payload after the scheme is Base64 JSON, decoded in toPlaceOrderPage.
            val posInfo = url.replace("placeorder://", "")
            toPlaceOrderPage(posInfo)
            return true
        }
        if (url.startsWith("ordermanage")) {
            Router.toPage("/common/OrderListActivity", this)
            return true
        }
        if (url.startsWith("ordersummary")) {
            Router.toPage("/order/summary", this)
            return true
        }
        if (url.startsWith("inputgoods")) {
            val posInfo = url.replace("inputgoods://", "")
            toInventoryPage(posInfo)
            return true
        }
        if (url.startsWith("inventory://")) {
            val mainBase64Info = url.replace("inventory://", "")
            toMainDataPage(mainBase64Info)
            return true
        }
        if (url.startsWith("uniapp://")) {
            val uniInfo = url.replace("uniapp://", "")
            toUniApp(uniInfo)
            return true
        }
        // Substring test rather than prefix. For ".../applogin?staffacc=xyz" the text after the
        // last marker, "xyz", goes to LoginActivity, and this screen finishes.
        if (url.contains("applogin?staffacc=")) {
            val cookie = url.substringAfterLast("applogin?staffacc=")
            LoginActivity.startPage(this, cookie)
            finish()
            return true
        }
        webView?.loadUrl(url)
        return true
    }

    /**
     * Decodes the Base64 payload (NO_WRAP) into PosInfo JSON, then only shows a toast.
     * Base64.decode throws IllegalArgumentException on malformed input.
     */
    private fun toUniApp(base64Str: String) {
        val jsonStr = Base64.decode(base64Str, Base64.NO_WRAP).toString(Charsets.UTF_8)
        val posInfo = JsonUtil.parse(jsonStr, PosInfo::class.java)
        val cookie = posInfo?.cookie.noneNullStringValue()
        showToast("请在微信小程序中打开")
    }

    /**
     * In debug it always downloads. Otherwise it compares the cached version with av.version:
     * cached 3 against server 5 downloads the update, while cached 5 starts directly with
     * av.versionName.
     */
    override fun onGetUniAppInfo(av: AppVersion, cookie: String) {
        val oldVstr = MkvUtils.getString(this, "UNI_APP_VERSION")
        val oldAppVersion = JsonUtil.parse(oldVstr, AppVersion::class.java)
        val cachePath = externalCacheDir?.path.toString()
        if (Api.IS_DEBUG) {
            presenter.updateUniApp(av, cachePath, cookie)
            return
        }

        isGetUniAppInfo = true
        if (oldAppVersion?.version.getValue() < av.version) {
            presenter.updateUniApp(av, cachePath, cookie)
        } else {
            startUni(av.versionName, cookie)
        }
    }

    /**
     * Falls back to the version name cached under UNI_APP_VERSION when the info request fails.
     */
    override fun onGetUniAppInfoFail(cookie: String) {
        val oldVstr = MkvUtils.getString(this, "UNI_APP_VERSION")
        val oldAppVersion = JsonUtil.parse(oldVstr, AppVersion::class.java)
        startUni(oldAppVersion?.versionName.noneNullStringValue(), cookie)
    }

    /**
     * Release builds cache av as JSON under UNI_APP_VERSION, which onGetUniAppInfo compares
     * against next time; debug skips the cache.
     */
    override fun onReleaseUniAppWgt(av: AppVersion, cookie: String) {
        if (Api.IS_DEBUG) {
            startUni(av.versionName, cookie)
            return
        }
        MkvUtils.putString(this, "UNI_APP_VERSION", JsonUtil.toJson(av))
        startUni(av.versionName, cookie)
    }

    private fun startUni(uniApp: String, cookie: String) {
        try {
            val jsonParams = JSONObject()
            jsonParams.put("token", cookie)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("启动失败")
        }
    }

    /**
     * The decoded JSON string is handed on unparsed.
     */
    private fun toPlaceOrderPage(base64Str: String) {
        val jsonStr = Base64.decode(base64Str, Base64.NO_WRAP).toString(Charsets.UTF_8)
        PlaceOrderActivity.startPage(this, jsonStr)
    }

    /**
     * Opens the data center only when the payload's entry field equals "sale"; any other entry is
     * ignored.
     */
    private fun toMainDataPage(base64Str: String) {
        val jsonStr = Base64.decode(base64Str, Base64.NO_WRAP).toString(Charsets.UTF_8)
        val posInfo = JsonUtil.parse(jsonStr, PosInfo::class.java)
        val entry = posInfo?.entry.noneNullStringValue()
        if (entry == "sale") {
            DataCenterActivity.startPage(this, jsonStr)
        }
    }

    /**
     * RecordTaskActivity gets no extras here; the parsed PosInfo is saved through MkvUtils before
     * the page starts.
     */
    private fun toInventoryPage(base64Str: String) {
        val jsonStr = Base64.decode(base64Str, Base64.NO_WRAP).toString(Charsets.UTF_8)
        val posInfo = JsonUtil.parse(jsonStr, PosInfo::class.java)
        MkvUtils.savePosInfo(this, posInfo)
        RecordTaskActivity.startPage(this)
    }

    override fun onEvent(busEvent: BusEvent) {
        super.onEvent(busEvent)
        // Only scan events tagged "MainActivity" are forwarded, so scans started from other
        // screens are ignored.
        if (busEvent.type == EventCode.SCAN_BARCODE && busEvent.fromActivityName == "MainActivity") {
            callJsFunction(mJsCallbackMethodName, busEvent.msg)
        }
    }

    /**
     * Runs on Dispatchers.Main because WebView calls must happen on the UI thread. For example,
     * functionName "onScan" with data ab"c runs onScan("ab\"c").
     */
    private fun callJsFunction(functionName: String, data: String) {
        LogUtils.e("callJsFunction $functionName($data)");
        (CoroutineScope(Dispatchers.Main)).launch {
            // data is passed as an escaped JS string literal
            mWebView.evaluateJavascript("$functionName(" + JSONObject.quote(data) + ")") {}
        }
    }

    private fun checkout(code: String) {
        mWebView.loadUrl(
            "https://shop.example/egou/index.php/pay/micropay/appscanqr?auth_code=" + code + "&loginId=" + mLoginId
        )
    }

    private fun redirectUrl(url: String) {
        if (UrlUtils.validateUrl(url))
            mWebView.loadUrl(url)
        else
            Toast.makeText(this, "请扫描正确的二维码", Toast.LENGTH_SHORT).show()
    }

    /**
     * The count is the number of times "go to settings" was chosen. The dialog stops appearing
     * once the count exceeds 3: "never remind" sets it to 4 at once, and confirming at count 3
     * also reaches 4. Closing it any other way leaves the count unchanged.
     */
    private fun showAlert() {
        val showWhiteListCount = MkvUtils.getInt(this, "SET_WHITE_LIST", 0)
        if (showWhiteListCount > 3) {
            return
        }
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("为了能及时收到语音播报提醒\n1.请将App添加至后台白名单\n2.尽量保持App处于前台显示\n3.Android版本8.0及以上请在系统设置中将App加入电源优化白名单")
            .setNegativeButton("不再提醒") { dialog, which ->
                dialog.dismiss()
                MkvUtils.putInt(this, "SET_WHITE_LIST", 4)
            }
            .setPositiveButton("前往设置") { dialog, which ->
                SettingUtils.enterWhiteListSetting(this)
                dialog.dismiss()
                MkvUtils.putInt(this, "SET_WHITE_LIST", showWhiteListCount + 1)
            }
            .create()
        if (isRunning(this))
            alertDialog.show()
    }

    /**
     * Presses at 0 and 1500 ms send the app to the home screen; presses at 0 and 2500 ms show the
     * hint twice. super is never called, so back never finishes this activity.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - mExitTime > 2000) {
            showToast("再按一次退出")
            mExitTime = currentTime
            return
        }
        // 不结束任务，实现返回到桌面，后台运行
        // 启动一个意图,回到桌面
        val home = Intent(Intent.ACTION_MAIN)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }
}
