/*
 * Login screen where a user signs in with an account and password, or starts WeChat authorization
 * whose code later arrives as a bus event. On creation it may prefill the account from an intent
 * extra and then calls the presenter's loadAccount. The onLoadDefaultAccount callback fills in a
 * stored account and then requests the saved-account list, which appears in a dropdown under the
 * account field. A successful login stores the returned cookie for a set of hosts that depends on
 * the debug flag, starts the voice service, asks for the store's staff and opens the main screen.
 */
package com.galrizo.mobile.ui.home.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.Staff
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.presenter.LoginPresenter
import com.galrizo.mobile.mvp.view.LoginView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.service.VoicePlayService
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.CookieUtils
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.notNull
import com.galrizo.mobile.utils.setOnEnterKeyListener
import com.galrizo.mobile.utils.stringValue
import com.jakewharton.rxbinding3.view.clicks
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity<LoginView, LoginPresenter>(), LoginView {
    companion object {
        /**
         * Intent extra key for an account to prefill; when present it takes precedence over the
         * stored default account.
         */
        private const val ARG_ACCOUNT = "ARG_ACCOUNT"
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be called from a non-Activity context such as a service
         * or the application.
         */
        fun startPage(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Prefills the given account with an empty password, which also stops the stored default
         * account from replacing it.
         */
        fun startPage(context: Context, account: String) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ARG_ACCOUNT, account)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    /**
     * Created in initView and backed by mListData, so changing that list and notifying the adapter
     * refreshes the dropdown.
     */
    private lateinit var mAdapter: BaseQuickAdapter<Staff, BaseViewHolder>
    private val mListData = ArrayList<Staff>()
    /**
     * Account treated as already chosen: the dropdown hides while the field equals it, and a
     * non-empty value makes onLoadDefaultAccount return early.
     */
    private var mCurrentEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        // Voice playback is stopped while on the login screen and started again in onLoginSuccess.
        VoicePlayService.stop(this)
    }

    private fun initView() {
        tv_app.text = """${getString(R.string.app_name)}v3.3.4"""
        tv_app.setOnClickListener {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse("https://app-site.example/app/app.html")
            // Without a resolving activity, starting the chooser would fail with
            // ActivityNotFoundException, so a toast is shown instead.
            if (intent.resolveActivity(packageManager) != null) {//存在可打开此网页的软件
                val wrapperIntent = Intent.createChooser(intent, "请选择浏览器")
                startActivity(wrapperIntent)
            } else {
                showToast("请下载浏览器")
            }
        }

        mCurrentEmail =
            intent.getStringExtra(ARG_ACCOUNT).noneNullStringValue()

        tv_wx_login.setOnClickListener { wxLogin() }
        // throttleFirst ignores further taps for 2 seconds after the first one, so rapid taps send
        // a single login request.
        bt_login.clicks()
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                loginByUser()
            }
        rv_account.layoutManager = LinearLayoutManager(this)
        mAdapter = object :
            BaseQuickAdapter<Staff, BaseViewHolder>(R.layout.item_account, mListData) {
            override fun convert(helper: BaseViewHolder, item: Staff) {
                helper.setText(R.id.tv_name, item.email)
            }
        }
        // Picking a saved account replaces the email, clears any typed password and closes the
        // dropdown.
        mAdapter.setOnItemClickListener { _, _, position ->
            et_account.setText(mListData[position].email)
            et_pwd.setText("")
            rv_account.visibility = View.GONE
        }
        rv_account.adapter = mAdapter

        content.isClickable = true
        // Touching the background closes the dropdown; returning true consumes the touch.
        content.setOnTouchListener { _, _ ->
            rv_account.visibility = View.GONE
            true
        }
        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val email = et_account.stringValue()
                // The dropdown opens only when the text differs from mCurrentEmail, the field has
                // focus and saved accounts exist. For example, editing a prefilled "a@x" to "a@"
                // opens it if the list is non-empty.
                if (mCurrentEmail == email) {
                    rv_account.visibility = View.GONE
                } else if (et_account.hasFocus() && mListData.size > 0) {
                    rv_account.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        et_account.setOnEnterKeyListener {
            et_pwd.requestFocusFromTouch()
        }
        et_pwd.setOnEnterKeyListener {
            loginByUser()
        }
        // This runs before loadAccount so that mCurrentEmail is already set when
        // onLoadDefaultAccount checks it.
        if (Checker.isNotEmpty(mCurrentEmail)) {
            et_account.setText(mCurrentEmail)
            et_pwd.setText("")
        }
        presenter.loadAccount()


    }

    override fun onLoadDefaultAccount(email: String, pwd: String) {
        // With an account passed in, this returns before loadAccountList, so the saved-account
        // list stays empty and the dropdown never opens.
        if (Checker.isNotEmpty(mCurrentEmail)) {
            return
        }
        if (Checker.isNotEmpty(email)) {
            mCurrentEmail = email
            et_account.setText(email)
            et_pwd.setText(pwd)
        }
        presenter.loadAccountList()
    }

    private fun loginByUser() {
        val email = et_account.stringValue()
        val pwd = et_pwd.stringValue()
        // The account is checked first and then the password; only emptiness is checked before the
        // presenter is called.
        if (email.isEmpty()) {
            showToast("请输入账号")
            return
        } else if (pwd.isEmpty()) {
            showToast("请输入密码")
            return
        }
        presenter.login(email, pwd)
    }

    override fun onLoginSuccess(appConfig: AppConfig) {

        val cookies = appConfig.cookieStr
        // Falls back through notNull when userInfo or storeId is missing.
        val storeId = appConfig.userInfo?.storeId.notNull()
        // Debug builds set the raw cookie on development hosts. Release builds prefix it once, so
        // "abc" becomes "seller=abc" and "seller=abc" stays unchanged.
        if (Api.IS_DEBUG) {
            CookieUtils.setYwkCookie("http://192.168.0.211/", cookies, "")
            CookieUtils.setYwkCookie(
                "http://mc.dev-host.example/",
                cookies, ""
            )
            CookieUtils.setYwkCookie(
                "http://dev-host.example/",
                cookies, ""
            )
        } else {
            val newCookie = if (cookies.startsWith("seller=")) cookies else "seller=$cookies"
            CookieUtils.setYwkCookie(
                "https://bsb.shop-host.example",
                newCookie, ""
            )
            CookieUtils.setYwkCookie(
                "https://store-host.example",
                newCookie, ""
            )
            CookieUtils.setYwkCookie(
                "https://gyb.store-host.example",
                newCookie, ""
            )
            CookieUtils.setYwkCookie(
                "https://shop-host.example",
                newCookie, ""
            )

        }
        VoicePlayService.start(this)
        // The staff query is passed the unprefixed cookie string, not newCookie.
        presenter.queryStaffFromServer(
            "https://shop-host.example",
            cookies,
            storeId
        )
        // Navigation happens right after the staff query is issued, without waiting for its
        // result.
        toMainPage()
    }

    /**
     * The list is replaced as a whole; an empty result clears the dropdown's data.
     */
    override fun onAccountListLoad(list: List<Staff>) {
        if (list.size > 0) {
            mListData.clear()
            mListData.addAll(list)
        } else {
            mListData.clear()
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onEvent(e: BusEvent) {
        super.onEvent(e)
        when (e.type) {
            // The WeChat code delivered on the bus is handed to the presenter, whose reply comes
            // back through onLoginByWxCodeBack.
            EventCode.WX_NATIVE_LOGIN_SUCCESS -> {
                presenter.loginByWxCode(e.msg)
            }
            EventCode.WX_NATIVE_LOGIN_MSG -> {
                showToast(e.msg)
            }
        }
    }

    override fun onLoginByWxCodeBack(result: String) {
        tv_log.text = result
        tv_log.visibility = View.VISIBLE
    }

    private fun toMainPage() {
        // Finishing removes the login screen so that back from the main screen does not return
        // here.
        toPage(MainActivity::class)
        finish()
    }

    private fun wxLogin() {

        try {
            // The install check runs before authorization; if WeChat is missing, a dialog is shown
            // and nothing else happens.
            val wxapi = WXAPIFactory.createWXAPI(this, "")
            if (!wxapi.isWXAppInstalled) {
                showWarningDialog("您还没有安装微信,无法使用微信登录")
                return
            }
            // Every listener callback here is empty; this screen reacts to WeChat results only
            // through the bus events handled in onEvent.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                }

                override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                }

            })
        } catch (e: Exception) {
            // Any exception thrown while setting up the authorization is shown to the user as a
            // toast with its message.
            showToast("""登录异常:${e.message}""")
        }

    }

    override fun onBackPressed() {
        // Back posts EXIT_APP so that other listeners can close the app, instead of only closing
        // this screen.
        Bus.post(
            BusEvent(EventCode.EXIT_APP)
        )
        finish()
    }
}
