/*
 * Drives a refund from a bill. The public applyRefund checks the bill's first payment record, a
 * five-second throttle and the payment type, then takes either the cash-refund path or the regular
 * refund path. Each path first checks the staff password over the network. It then builds a signed
 * JSON body and posts it to the online pay gateway through doRequest, which parses the reply and
 * reports to RefundView. The signing key, seller, staff and device values live in fields that init
 * fills from AppConfig, so init must run before any refund.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.bill.Bill
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.bean.request.PayRequest
import com.galrizo.mobile.bean.request.SignRequestBuilder
import com.galrizo.mobile.bean.request.SimplePayManager
import com.galrizo.mobile.mvp.view.RefundView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.PayUtils
import com.galrizo.mobile.utils.notNull
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter

/**
 * View calls go to a no-op object from Mosby whenever no view is attached.
 */
class RefundPresenter : MvpNullObjectBasePresenter<RefundView>() {


    /**
     * Null when the presenter is constructed, so the key, seller and device fields below start out
     * derived from a null config; init recomputes all of them.
     */
    var config: AppConfig? = null

    //加密key
    private var key = notNull(config?.encryptSignKey)
    //商家ID
    private var sellerId = notNull(config?.userInfo?.sellerId)
    //设备号
    private var deviceNo = notNull(config?.vposDeviceInfo)
    //商户订单号
    private var outTradeNo = ReqUtils.genUID()
    //商户的员工号
    private var staffId = ""

    /**
     * Epoch millis of the last refund that passed every check; zero means none yet, so the first
     * request is never throttled.
     */
    private var mLastRequestTime: Long = 0

    /**
     * Also loads staffId, which has no config-based initializer, and generates a fresh outTradeNo.
     */
    fun init(appConfig: AppConfig?) {
        notNull(appConfig?.cookieStr)
        config = appConfig
        key = notNull(config?.encryptSignKey)
        sellerId = notNull(config?.userInfo?.sellerId)
        staffId = notNull(config?.userInfo?.staffId)
        deviceNo = notNull(config?.vposDeviceInfo)
        outTradeNo = ReqUtils.genUID()
    }


    /**
     * Checks run in order: payment record, throttle, bank-card type. The throttle time is recorded
     * only once all three pass, so a rejected attempt does not start a new window. Example: a
     * refund accepted at t=10000 ms blocks another at t=13000 ms (3000 < 5000) but allows one at
     * t=15000 ms.
     */
    fun applyRefund(bill: Bill, amount: Long, pwd: String, reason: String, changeToCash: Boolean) {

        // Only the first payment record is used; an empty list ends with a warning.
        val p = bill.payinfo_list.firstOrNull()
        if (p == null) {
            view.showWarningDialog("支付数据返回错误")
            return
        }
        //限制5s之内只能申请一次退款
        if (System.currentTimeMillis() - mLastRequestTime < 5 * 1000) {
            view.showWarningDialog("请勿频繁发起")
            return
        }
        val tid = notNull(bill.tid)
        val payOrderId = p.pay_order_id

        if (PayUtils.isBankPay(p.payment_type)) {
            view.showWarningDialog("刷卡不支持在手机上退款")
            return
        }

        //生成新的商家订单号 退款多次产生的商户订单号都要不一样
        outTradeNo = ReqUtils.genUID()
        //限流5s
        mLastRequestTime = System.currentTimeMillis()

        // The timestamp is set before the password check, so a wrong password still blocks a retry
        // for five seconds.
        if (changeToCash) {
            refundChangeToCash(tid, amount, pwd, payOrderId, reason)
        } else {
            applyRefund(tid, amount, pwd, reason)
        }
    }

    /**
     * Cash-refund path: SimplePayManager builds the body from the current outTradeNo and the
     * payment order id.
     */
    private fun refundChangeToCash(tid: String, refundFee: Long, pwd: String, payId: String, reason: String) {
        checkPwd(pwd) {
            val reqJson = SimplePayManager.refundChangeToCash(key, sellerId, refundFee, tid, outTradeNo, payId, reason)
            doRequest(reqJson) {
                //退款请求分发成功
                view.onOrderApplied()
                JsonUtil.getV(it, "tid", "")
            }
        }
    }

    /**
     * Regular refund path: out_refund_no is a fresh ReqUtils.createOutTradeNo() value rather than
     * the outTradeNo field, and the store and device ids are read directly from config.
     */
    private fun applyRefund(tid: String, refundFee: Long, pwd: String, reason: String) {
        checkPwd(pwd) {
            val builder = SignRequestBuilder().init(sellerId, staffId, key)
                .addParam("tid", tid)
                .addParam("store_id", notNull(config?.userInfo?.storeId))
                .addParam("device_no", notNull(config?.vposDeviceInfo))
                .addParam("out_refund_no", ReqUtils.createOutTradeNo())
                .addParam("refund_fee", refundFee.toString())
                .addParam("seller_remark", reason)
                .addParam("service", PayRequest.ServiceType.REFUND_BACK.service)
            val reqJson = builder.build()

            doRequest(reqJson) {
                //退款请求分发成功
                view.onOrderApplied()
            }
        }
    }

    /**
     * On a network error, hides the loading state and shows the error text. On a reply,
     * PayUtils.isSimpleRefundSuccess yields a success flag and a reason: success runs func with
     * the raw reply, while failure still calls onOrderApplied and then shows the reason.
     */
    private fun doRequest(json: String, func: (res: String) -> Unit) {
        view.showLoading("退款发起中...")
        val url = Api.ONLINE_PAY_GATEWAY
        val request = NetworkManager.create(url, json)
        NetworkManager.request(request, {
            view.hideLoading()
            view.showWarningDialog(it)
        }) { resp ->
            view.hideLoading()
            LogUtils.e("#普通退款#申请退款.返回-> [url:$url] => $resp", true)

            val (isSuccess, resonChinese) = PayUtils.isSimpleRefundSuccess(resp)
            if (isSuccess) {
                func.invoke(resp)
            } else {
                view.onOrderApplied()
                view.showWarningDialog(resonChinese)
            }
        }
        LogUtils.e("#普通退款#申请退款.参数-> [url:$url] => $json", true)
    }

    /**
     * Sends the password to the cookie-authenticated CHECK_PWD endpoint and runs func only on a
     * successful reply. The loading message is shown after the request has been handed to
     * NetworkManager.
     */
    private fun checkPwd(pwd: String, func: () -> Unit) {
        val staffId = notNull(config?.userInfo?.staffId)

        val params = ReqUtils.buildCheckPwdReq(staffId, pwd)

        val request = NetworkManager.create(Api.CHECK_PWD, notNull(config?.cookieStr), params)
        NetworkManager.request(request, {
            view.hideLoading()
            view.showWarningDialog(it)
        }) {
            view.hideLoading()
            func.invoke()
        }
        view.showLoading("验证密码中...")
    }

}
