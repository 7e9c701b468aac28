/*
 * Builds signed request bodies for the payment back end, one public method per operation, and
 * returns each as a JSON string without sending it. Every method fills a PayRequest.Builder with
 * the fields its service type needs, adds a fresh nonce from ReqUtils.genUID(), turns the builder
 * into a map with build(signKey), and serializes that map with ReqUtils.buildReqMapRequestJson.
 * Bank card payment results go through the shared updateBankPay helper, and bank card refund
 * results go through updateBankRefund. The public methods for each outcome differ only in the
 * service type they pass.
 */
package com.galrizo.mobile.bean.request

import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.DateUtils

object SimplePayManager {
    /**
     * 在线支付
     */
    fun payOnline(signKey: String, sellerId: String, deviceNo: String,
                  authCode: String, totalFee: Long, outPayNo: String): String {
        // Unlike the cash and bank card result requests, an online payment sets no pay time. It
        // carries the customer's authCode together with the total fee.
        val builder = PayRequest.Builder()
        builder.setSellerId(sellerId)
                .setDeviceNo(deviceNo)
                .setAuthCode(authCode)
                .setTotalFee(totalFee)
                .setOutPayNo(outPayNo)
                .setService(PayRequest.ServiceType.PAY_ONLINE)
                .setNonceStr(ReqUtils.genUID())
        // The signing key is only used here, after all fields are set. So every setter call must
        // come before build, or that field is left out of the returned map.
        val map = builder.build(signKey)
        return ReqUtils.buildReqMapRequestJson(map)
    }

    /**
     * 退货
     */
    fun refundBack(signKey: String, sellerId: String, deviceNo: String,
                   fee: Long, tid: String, outRefundNo: String, remark: String): String {
        // The amount goes into the refund fee field, not the total fee field. The refund is
        // identified by tid and the merchant refund number outRefundNo.
        val map = PayRequest.Builder()
                .setSellerId(sellerId)
                .setDeviceNo(deviceNo)
                .setTid(tid)
                .setOutRefundNo(outRefundNo)
                .setRefundFee(fee)
                .setRefundRemark(remark)
                .setService(PayRequest.ServiceType.REFUND_BACK)
                .setNonceStr(ReqUtils.genUID())
                .build(signKey)
        return ReqUtils.buildReqMapRequestJson(map)
    }

    /**
     * 现金支付
     */
    fun payCash(signKey: String, sellerId: String, deviceNo: String,
                fee: Long, outPayNo: String): String {
        // The pay time is taken from the device clock when the request is built, formatted as
        // yyyy-MM-dd HH:mm:ss. Building the same payment twice therefore gives two different pay
        // times and two different nonces.
        val map = PayRequest.Builder().setSellerId(sellerId)
                .setDeviceNo(deviceNo)
                .setTotalFee(fee)
                .setPayTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"))
                .setOutPayNo(outPayNo)
                .setService(PayRequest.ServiceType.PAY_CASH)
                .setNonceStr(ReqUtils.genUID())
                .build(signKey)
        return ReqUtils.buildReqMapRequestJson(map)
    }


    /**
     * 退货变为现金
     *
     * @param signKey   密钥
     * @param outPayNo  商户订单号(退货退款单号)
     * @param payOrderId 原始支付订单号
     * @param remark    退货退款理由
     */
    fun refundChangeToCash(signKey: String, sellerId: String, fee: Long,
                           tid: String, outPayNo: String, payOrderId: String, remark: String): String {
        // No device number is set here. The outPayNo parameter fills the out refund number field,
        // and payOrderId ties the request to the original payment.
        val map = PayRequest.Builder().setSellerId(sellerId)
                .setTid(tid)
                .setOutRefundNo(outPayNo)
                .setPayOrderId(payOrderId)
                .setRefundRemark(remark)
                .setRefundFee(fee)
                .setService(PayRequest.ServiceType.REFUND_CHANGE_TO_CASH)
                .setNonceStr(ReqUtils.genUID())
                .build(signKey)
        return ReqUtils.buildReqMapRequestJson(map)
    }

    /**
     * 1、银行卡预下单
     * @param signKey 密钥
     * @param sellerId 商户编号
     * @param deviceNo 设备编号
     * @param fee 交易金额（分）
     * @param outPayNo 商户订单号
     */
    fun bankPreOrder(signKey: String, sellerId: String, deviceNo: String,
                     fee: Long, outPayNo: String): String {
        // A pre-order sends only the seller, device, amount and merchant order number. The bank
        // transaction number tid and pay info are added later by updateBankPay.
        val map = PayRequest.Builder().setSellerId(sellerId)
                .setDeviceNo(deviceNo)
                .setTotalFee(fee)
                .setOutPayNo(outPayNo)
                .setService(PayRequest.ServiceType.BANK_PRE_ORDER)
                .setNonceStr(ReqUtils.genUID())
                .build(signKey)
        return ReqUtils.buildReqMapRequestJson(map)
    }


    /**
     * 2、银行卡支付成功
     * @param signKey 密钥
     * @param sellerId 商户编号
     * @param payInfo 支付信息
     * @param fee 交易金额（分）
     * @param tid 银行流水号
     * @param outPayNo 商户订单号
     */
    fun bankPaySuccess(signKey: String, sellerId: String, payInfo: String,
                       fee: Long, tid: String, outPayNo: String): String {
        // This differs from bankPayFail only by the service type passed to the shared helper.
        return updateBankPay(signKey, sellerId, payInfo, fee, tid, outPayNo,
                PayRequest.ServiceType.BANK_PAY_SUCCESS)
    }

    /**
     * 3、银行卡支付失败
     * @param signKey 密钥
     * @param sellerId 商户编号
     * @param payInfo 支付信息
     * @param fee 交易金额（分）
     * @param tid 银行流水号
     * @param outPayNo 商户订单号
     */
    fun bankPayFail(signKey: String, sellerId: String, payInfo: String,
                    fee: Long, tid: String, outPayNo: String): String {
        return updateBankPay(signKey, sellerId, payInfo, fee, tid, outPayNo,
                PayRequest.ServiceType.BANK_PAY_FAIL)
    }

    /**
     * Shared by bankPaySuccess and bankPayFail. It records fee as the total fee and stamps the pay
     * time at call time, so the result request carries the time it was built rather than a time
     * supplied by the bank.
     */
    private fun updateBankPay(signKey: String, sellerId: String, payInfo: String,
                              fee: Long, tid: String, outPayNo: String, serviceType: PayRequest.ServiceType): String {
        val map = PayRequest.Builder().setSellerId(sellerId)
                .setTotalFee(fee)
                .setPayTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"))
                .setPayInfo(payInfo)
                .setTid(tid)
                .setOutPayNo(outPayNo)
                .setService(serviceType)
                .setNonceStr(ReqUtils.genUID())
                .build(signKey)
        return ReqUtils.buildReqMapRequestJson(map)
    }


    /**
     * 更新银行卡退款状态
     */
    private fun updateBankRefund(signKey: String, sellerId: String, payInfo: String,
                                 fee: Long, tid: String, outPayNo: String, serviceType: PayRequest.ServiceType): String {
        // Unlike updateBankPay, the fee goes into the refund fee field and the time into the
        // refund time field. The merchant number still goes into the out pay number field, not the
        // out refund number.
        val map = PayRequest.Builder().setSellerId(sellerId)
                .setTid(tid)
                .setRefundFee(fee)
                .setRefundTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"))
                .setPayInfo(payInfo)
                .setOutPayNo(outPayNo)
                .setService(serviceType)
                .setNonceStr(ReqUtils.genUID())
                .build(signKey)
        return ReqUtils.buildReqMapRequestJson(map)
    }


    /**
     * 退款成功
     */
    fun bankRefundSuccess(signKey: String, sellerId: String, payInfo: String,
                          fee: Long, tid: String, outPayNo: String): String {
        // A successful refund reuses updateBankRefund, with BANK_REFUND_SUCCESS as the only
        // difference.
        return updateBankRefund(signKey, sellerId, payInfo, fee, tid, outPayNo,
                PayRequest.ServiceType.BANK_REFUND_SUCCESS)
    }


    /**
     * 退款失败
     */
    fun bankRefundFail(signKey: String, sellerId: String, payInfo: String,
                       fee: Long, tid: String, outPayNo: String): String {
        // A failed refund builds the same fields as a successful one, with BANK_REFUND_FAIL as the
        // only difference.
        return updateBankRefund(signKey, sellerId, payInfo, fee, tid, outPayNo,
                PayRequest.ServiceType.BANK_REFUND_FAIL)
    }

    /**
     * 关闭退款单
     */
    fun bankRefundClose(signKey: String, sellerId: String, payInfo: String,
                        fee: Long, tid: String, outPayNo: String): String {
        // Closing a refund order sends the same fields as the success and fail cases, with
        // BANK_REFUND_CLOSE as the only difference.
        return updateBankRefund(signKey, sellerId, payInfo, fee, tid, outPayNo,
                PayRequest.ServiceType.BANK_REFUND_CLOSE)
    }


}
