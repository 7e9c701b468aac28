/*
 * Assembles the flat parameter set for payment and refund calls and signs it. Callers chain
 * Builder setters, each writing one field of a private PayRequest, and choose the call with
 * setService. They then call build with the signing key to get a map of field values plus a sign
 * entry. The fixed p_id and version go out with every request, and fields that are never set stay
 * empty strings.
 */
package com.galrizo.mobile.bean.request

import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.JsonUtil

class PayRequest {
    val p_id = "DdbApp" //平台
    val version = "V5" // 版本
    var seller_id: String = ""// uId
    var device_no: String = ""//设备号
    var auth_code: String = ""//付款码
    var tid: String = "" //终端号
    var out_pay_no: String = ""// 收款商户订单号
    var out_refund_no: String = ""// 退款商户订单号
    var pay_order_id: String = ""//原支付订单号
    var pay_time: String = "" // 付款时间
    var refund_time: String = "" // 退款时间
    var seller_remark: String = "" // 退款商家备注 使用原因
    var pay_info: String = "" //支付返回的单号
    var refund_fee: String = "" // 退款金额
    var total_fee: String = "" //总金额
    var service: String = "" //支付类型
    var nonce_str: String = ""// 随机字符串
    var sign: String = ""// 签名

    /**
     * Each constant carries the service string sent in the request; the bank-card ones split a
     * card payment into placing the order and then reporting success or failure, and a card refund
     * into reporting success, failure or closure.
     */
    enum class ServiceType(val service: String) {
        PAY_ONLINE("unified.microPosB2C.micropay"),
        REFUND_BACK("unified.microPosB2C.refund"),
        PAY_CASH("unified.microPosB2C.cashPay"),
        REFUND_CHANGE_TO_CASH("unified.microPosB2C.cashPayRefund"),
        BANK_PRE_ORDER("unified.microPosB2C.swipeCardPay"),//下单
        BANK_PAY_SUCCESS("unified.microPosB2C.swipeCardPayFinish"),//下单之后支付完成
        BANK_PAY_FAIL("unified.microPosB2C.swipeCardPayFail"),//支付失败
        BANK_REFUND_SUCCESS("unified.microPosB2C.swipeCardPayRefundFinish"),//退款成功
        BANK_REFUND_FAIL("unified.microPosB2C.swipeCardPayRefundFail"),//退款失败
        BANK_REFUND_CLOSE("unified.microPosB2C.swipeCardPayRefundClose") //退款关闭
    }


    class Builder {
        /**
         * A builder owns one request for its whole life, so values set before build remain for any
         * later build on the same builder.
         */
        private val mRequest = PayRequest()

        /**
         * 生成带签名的 Map 集合
         */
        fun build(signKey: String): Map<String, String> {
            // JsonUtil.toMap must return a mutable map, since the sign is written into it in place
            // after conversion.
            val map = JsonUtil.toMap(mRequest)
            // The sign is computed over the converted map with signKey, so all setters must run
            // before build.
            map["sign"] = ReqUtils.buildSign(map, signKey)
            return map
        }

        /**
         * 商家Uid
         */
        fun setSellerId(sellerId: String): Builder {
            mRequest.seller_id = sellerId
            return this
        }


        fun setDeviceNo(deviceNo: String): Builder {
            mRequest.device_no = deviceNo
            return this
        }

        fun setAuthCode(authCode: String): Builder {
            mRequest.auth_code = authCode
            return this
        }

        fun setTotalFee(totalFee: Long): Builder {
            // Fees are sent as decimal strings of the Long, so 1250 becomes "1250"; no scaling
            // happens here.
            mRequest.total_fee = totalFee.toString()
            return this
        }

        fun setPayTime(payTime: String): Builder {
            mRequest.pay_time = payTime
            return this
        }

        fun setRefundTime(time: String): Builder {
            mRequest.refund_time = time
            return this
        }

        fun setPayInfo(payInfo: String): Builder {
            mRequest.pay_info = payInfo
            return this
        }

        fun setRefundFee(fee: Long): Builder {
            mRequest.refund_fee = fee.toString()
            return this
        }

        fun setTid(tid: String): Builder {
            mRequest.tid = tid
            return this
        }

        fun setOutPayNo(outTradeNo: String): Builder {
            mRequest.out_pay_no = outTradeNo
            return this
        }

        fun setOutRefundNo(outRefundNo: String): Builder {
            mRequest.out_refund_no = outRefundNo
            return this
        }

        fun setPayOrderId(payOrderId: String): Builder {
            mRequest.pay_order_id = payOrderId
            return this
        }

        /**
         * 交易的接口分支代码
         */
        fun setService(type: ServiceType): Builder {
            mRequest.service = type.service
            return this
        }

        /**
         * 退款 使用原因
         */
        fun setRefundRemark(remark: String): Builder {
            mRequest.seller_remark = remark
            return this
        }

        /**
         * 随机字符串
         */
        fun setNonceStr(nonceStr: String): Builder {
            // The builder never generates nonce_str itself; it stays empty unless this is called
            // before build.
            mRequest.nonce_str = nonceStr
            return this
        }
    }
}
