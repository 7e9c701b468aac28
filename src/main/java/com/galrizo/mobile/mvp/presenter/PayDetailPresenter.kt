/*
 * Presenter for a payment-detail screen that runs two kinds of refund, each gated by a staff
 * password check. Both refund methods first call checkPwd, whose success callback builds a signed
 * request from the stored AppConfig and posts it to the payment gateway. The view shows a loading
 * indicator for each network step and a warning dialog on any failure. init must run before either
 * refund method, since every request reads the config it stores.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.bill.RefundInfoResult
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.bean.request.SignRequestBuilder
import com.galrizo.mobile.mvp.view.PayDetailView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.PayUtils
import com.galrizo.mobile.utils.notNull
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter

class PayDetailPresenter : MvpNullObjectBasePresenter<PayDetailView>() {
    /**
     * Set by init; supplies the seller and staff ids, the signing key and the cookie for every
     * request built here.
     */
    private var config: AppConfig? = null
    private var mEncryptKey = ""

    fun init(appConfig: AppConfig?) {
        notNull(appConfig?.cookieStr)
        mEncryptKey = notNull(appConfig?.encryptSignKey)
        config = appConfig
    }

    /**
     * Refund changed to cash: func runs only when the password check passes and the gateway reply
     * is judged a success for this refund_id.
     */
    fun refundChangeToCash(pwd: String, reason: String, item: RefundInfoResult, func: () -> Unit) {
        checkPwd(pwd) {
            val sellerId = notNull(config?.userInfo?.sellerId)
            val operatorId = notNull(config?.userInfo?.staffId)
            val encKey = notNull(config?.encryptSignKey)
            // A fresh id is made per call, so a retry after a failure sends a new out_refund_no.
            val outRefundNo = ReqUtils.genUUID()
            val refundId = notNull(item.refund_id)
            val request = SignRequestBuilder()
                    .init(sellerId, operatorId, encKey)
                    .addParam("out_refund_no", outRefundNo)
                    .addParam("refund_id", refundId)
                    .addParam("seller_remark", reason)
                    .addParam("service", "unified.newRetail.cashPayRefund")
                    .build()

            view.showLoading("请求中...")
            // Uses requestOrigin here, and its error callback hides the loading indicator and
            // shows the error.
            NetworkManager.requestOrigin(NetworkManager.create(Api.ONLINE_PAY_GATEWAY, request),{
                view.hideLoading()
                view.showWarningDialog(it)
            },{
                view.hideLoading()
                // Success is judged against the refund_id taken from item; on failure the second
                // value of the pair is the message shown.
                val result = PayUtils.isRefundSuccess(refundId, it)
                if (result.first) {
                    func()
                } else {
                    view.showWarningDialog(result.second)
                }
            })
        }
    }

    /**
     * Same flow as refundChangeToCash but with the plain refund service, request instead of
     * requestOrigin, and success judged against the generated outRefundNo.
     */
    fun refundBack(pwd: String, reason: String, item: RefundInfoResult,func: () -> Unit) {
        checkPwd(pwd) {
            val sellerId = notNull(config?.userInfo?.sellerId)
            val operatorId = notNull(config?.userInfo?.staffId)
            val encKey = notNull(config?.encryptSignKey)
            val outRefundNo = ReqUtils.genUUID()
            val refundId = notNull(item.refund_id)
            val request = SignRequestBuilder()
                    .init(sellerId, operatorId, encKey)
                    .addParam("out_refund_no", outRefundNo)
                    .addParam("refund_id", refundId)
                    .addParam("seller_remark", reason)
                    .addParam("service", "unified.newRetail.refund")
                    .build()

            view.showLoading("请求中...")
            NetworkManager.request(NetworkManager.create(Api.ONLINE_PAY_GATEWAY, request),{
                view.hideLoading()
                view.showWarningDialog(it)
            },{
                view.hideLoading()
                val result = PayUtils.isRefundSuccess(outRefundNo,it)
                if (result.first){
                    func()
                }else{
                    view.showWarningDialog(result.second)
                }
            })
        }
    }

    // Verifies the staff password and runs func only when the check succeeds
    private fun checkPwd(pwd: String, func: () -> Unit) {
        // Both callbacks hide the loading indicator; on success, func then shows its own loading
        // text for the refund step.
        val staffId = notNull(config?.userInfo?.staffId)
        val params = ReqUtils.buildCheckPwdReq(staffId, pwd)
        // This goes to the password endpoint with the stored cookie, not as a signed gateway
        // request like the refund calls.
        NetworkManager.request(NetworkManager.create(Api.CHECK_PWD, notNull(config?.cookieStr), params), {
            view.hideLoading()
            view.showWarningDialog(it)
        }, {
            view.hideLoading()
            func()
        })
        view.showLoading("验证密码中...")
    }

}
