/*
 * Builds the parameter sets this app sends to its backend, as URL parameters in HttpParams, JSON
 * strings or a JSON RequestBody. Each builder starts from a fresh insertion-ordered map seeded
 * with the app version and adds its call-specific fields. For signed calls it then adds a nonce
 * and, last of all, a "sign" entry that buildSign computes over every field already present. The
 * object also converts cart items into order line items and generates random identifiers and trade
 * numbers. It keeps no state between calls.
 */
package com.galrizo.mobile.request

import android.text.TextUtils

import com.galrizo.mobile.BuildConfig
import com.galrizo.mobile.bean.OrderProductItem
import com.galrizo.mobile.bean.PrdStockSaleRequest
import com.galrizo.mobile.bean.ProductItem
import com.galrizo.mobile.bean.SalesDataRequest
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.toDate
import com.zhouyou.http.model.HttpParams

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import okhttp3.MediaType
import okhttp3.RequestBody

object ReqUtils {
    /**
     * A random UUID with its four hyphens removed gives 32 lowercase hex characters; the download
     * builders use it as nonce_str.
     */
    fun genUUID(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * Pads a millisecond timestamp with random characters so the trade number totals 32
     * characters.
     */
    fun createOutTradeNo() : String {
        val curTime = DateUtils.getCurrentTime("yyyyMMddHHmmssSSS")
        val outTradeNo = StringBuilder(curTime)
        // The yyyyMMddHHmmssSSS pattern yields 17 characters, so 32 - 17 leaves 15 random
        // characters to append.
        var leftLen = 32 - curTime.length
        if (leftLen < 0) {
            outTradeNo.append("".substring(0, leftLen))
        } else {
            outTradeNo.append("").append(supplementStr(leftLen))
        }
        return outTradeNo.toString()
    }

    /**
     * Draws each of the `length` characters independently from the 36 digits and uppercase
     * letters; a zero or negative length returns an empty string.
     */
    private fun supplementStr(length : Int): String {
        if (length <= 0) return ""
        val sb = StringBuilder()
        val chars = mutableListOf<Char>()
        kotlin.run {
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".forEach {
                chars.add(it)
            }
        }
        for (i in 0 until length) {
            sb.append(chars.random())
        }
        return sb.toString()
    }

    /**
     * Appends a four-digit random suffix to a seconds-resolution timestamp: (1 + random*9)*1000
     * lies in [1000, 10000), so toInt gives 1000..9999 and the result is 18 characters. Two calls
     * within the same second differ only in that suffix.
     */
    fun genUID(): String {
        val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        val date = Date()
        return simpleDateFormat.format(date) + ((1 + Math.random() * 9) * 1000).toInt()
    }

    /**
     * The returned HttpParams carries the given map as its URL parameter map, so the map's
     * insertion order is the order the parameters are sent in.
     */
    fun convertMapToParam(map : LinkedHashMap<String, String>) : HttpParams {
        val params = HttpParams()
        params.urlParamsMap = map
        return params
    }

    /**
     * Every request starts with android_app_version, which also makes the version part of the
     * signed string in the signed requests.
     */
    private fun initCommonReq() : LinkedHashMap<String, String> {
        val result = LinkedHashMap<String, String>()
        result["android_app_version"] = BuildConfig.VERSION_NAME
        return result
    }

    /**
     * The caller's entries are merged over the common map, so a caller key android_app_version
     * replaces the seeded one. Only entries that Checker.isNotEmpty accepts reach the JSON, and no
     * sign is added.
     */
    fun buildReqMapRequestJson(reqMap : Map<String, String>) : String {
        val tmpReqMap = initCommonReq()
        tmpReqMap.putAll(reqMap)
        val hasValueMap = mutableMapOf<String, String>()
        kotlin.run {
            tmpReqMap.forEach {
                if (Checker.isNotEmpty(it.value)) hasValueMap[it.key] = it.value
            }
        }
        return convertToJson(hasValueMap)
    }

    fun buildCheckPwdReq(staffId: String, pwd : String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["staff_id"] = staffId
        tmpReqMap["password"] = pwd
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 根据关键字查询商品信息的请求
     * @param queryType
     *  [{key: '1', value: '商品状态：启用'}, {key: '2', value: '商品状态：停用'},
     *                   {key: '3', value: '商品条码：一维码'}, {key: '4', value: '商品二维码'},<br/>
     *                   {key: '5', value: '商品名称'}, {key: '6', value: '商品种类（可以查询多个品类例如 餐饮，零售）'},<br/>
     *                   {key: '7', value: '编码'}, {key: '8', value: '品牌'},<br/>
     *                   {key: '9', value: '本周需要盘点的商品'}, {key: '10', value: '错误查询参数'}]<p/>
     * @param keyword 查询的关键字内容
     */
    fun buildQueryProductsByKeyword(queryType : String, keyword : String, encrypt_data : String, encryptSignKey : String) : String {
        // The order matters here: sign is computed over the version, encrypt_data, query_val,
        // query_label, nonce_str and service, and only then stored. The sign entry is therefore
        // never part of its own input.
        val tmpReqMap = initCommonReq()
        tmpReqMap["encrypt_data"] = encrypt_data
        tmpReqMap["query_val"] = keyword
        tmpReqMap["query_label"] = queryType
        tmpReqMap["nonce_str"] = DateUtils.generateNonce(16)
        tmpReqMap["service"] = "goods.basicinfo"
        tmpReqMap["sign"] = buildSign(tmpReqMap, encryptSignKey)
        return convertToJson(tmpReqMap)
    }

    /**
     * Both instants are formatted by toDate into "yyyy-MM-dd HH:mm:ss" strings before they are
     * sent.
     */
    fun buildGetOrderSummaryReq(startTime : Long, endTime : Long, storeId: String, staffId: String): HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["start_time"] = toDate(startTime, "yyyy-MM-dd HH:mm:ss")
        tmpReqMap["end_time"] = toDate(endTime, "yyyy-MM-dd HH:mm:ss")
        tmpReqMap["store_id"] = storeId
        tmpReqMap["staff_id"] = staffId
        return convertMapToParam(tmpReqMap)
    }

    /**
     * Differs from buildQueryProductStockReq only in the extra service field, which is included in
     * the signed string.
     */
    fun buildQueryOnlineProductStockReq(barcode: String, encryptData: String, encryptSignKey: String): String {
        val tmpReqMap = initCommonReq()
        tmpReqMap["encrypt_data"] = encryptData
        tmpReqMap["nonce_str"] = genUID()
        tmpReqMap["barcode"] = barcode
        tmpReqMap["service"] = "goods.basicinfo"
        tmpReqMap["sign"] = buildSign(tmpReqMap, encryptSignKey)
        return convertToJson(tmpReqMap)
    }

    /**
     * pageSize defaults to 100 and data_type to "increase". Page numbers are sent as decimal
     * strings, e.g. page 3 becomes "3".
     */
    fun buildActModifyReq(encryptData: String, encryptSignKey: String, page : Int, pageSize : Int = 100, data_type : String = "increase"): String {
        val tmpReqMap = initCommonReq()
        tmpReqMap["encrypt_data"] = encryptData
        tmpReqMap["nonce_str"] = genUID()
        tmpReqMap["data_type"] = data_type
        tmpReqMap["page"] = "$page"
        tmpReqMap["page_size"] = "$pageSize"
        tmpReqMap["sign"] = buildSign(tmpReqMap, encryptSignKey)
        return convertToJson(tmpReqMap)
    }

    fun buildDownloadActDBReq(encryptData: String, key: String): String {
        val tmpReqMap = initCommonReq()
        tmpReqMap["business"] = "db"
        tmpReqMap["encrypt_data"] = encryptData
        tmpReqMap["nonce_str"] = genUUID()
        tmpReqMap["version"] = "2.0"//指定返回的版本
        tmpReqMap["sign"] = buildSign(tmpReqMap, key)
        return convertToJson(tmpReqMap)
    }

    /**
     * Like buildQueryOnlineProductStockReq but without a service field. The nonce comes from
     * genUID.
     */
    fun buildQueryProductStockReq(barcode: String, encryptData: String, encryptSignKey: String): String {
        val tmpReqMap = initCommonReq()
        tmpReqMap["encrypt_data"] = encryptData
        tmpReqMap["nonce_str"] = genUID()
        tmpReqMap["barcode"] = barcode
        tmpReqMap["sign"] = buildSign(tmpReqMap, encryptSignKey)
        return convertToJson(tmpReqMap)
    }

    /**
     * The scanned code is sent under the key temptid.
     */
    fun buildOpenGuideOrderReq(barcode: String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["temptid"] = barcode
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 创建导购Vip订单号
     * @param totalFee : 订单金额
     * @param list : 订单商品列表
     * @param guiderId : 导购ID
     * @param printerSn : 打印机SN号
     * @param printPages : 打印张数
     */
    fun buildCreateGuideOrderReq(totalFee : Int, list : String, guiderId : String, printerSn : String, printPages: Int = 1) : HttpParams {
        // The amount is sent as the decimal string of the Int. The product list is passed in
        // already serialized and is stored as-is under prdlist.
        val tmpReqMap = initCommonReq()
        tmpReqMap["total_fee"] = "$totalFee"
        tmpReqMap["prdlist"] = list
        tmpReqMap["guide_number"] = guiderId
        tmpReqMap["dev_number"] = printerSn
        tmpReqMap["print_times"] = "$printPages"
        tmpReqMap["version"] = "V2"
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 构建查询今日头部数据的请求
     */
    fun buildQueryTodayHeaderDataReq(storeId: String = "", brandId: String = "", startTime: Long = -1L, endTime: Long = -1L) : HttpParams {
        // An empty string or -1 means "not given", and that field is left out of the request
        // entirely.
        val tmpReqMap = initCommonReq()
        if (storeId.isNotEmpty()) tmpReqMap["store_id"] = storeId
        if (brandId.isNotEmpty()) tmpReqMap["brand_id"] = brandId
        if (startTime != -1L) tmpReqMap["start_time"] = DateUtils.getFormatTime(startTime)
        if (endTime != -1L) tmpReqMap["end_time"] = DateUtils.getFormatTime(endTime)
        return convertMapToParam(tmpReqMap)
    }

    fun buildQueryLineChartDataReq(type : Int) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["type"] = "$type"
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 请求会员/交易数据卡片列表
     */
    fun buildQuerySalesDataList(req: SalesDataRequest) : HttpParams {
        // Here -1 marks an unset type or time, and null or empty IDs are skipped. sort_sing is
        // always sent.
        val tmpReqMap = initCommonReq()
        if (req.trade_type != -1) tmpReqMap["trade_type"] = "${req.trade_type}"
        if (req.group_type != -1) tmpReqMap["group_type"] = "${req.group_type}"
        if (req.sort_type != -1) tmpReqMap["sort_type"] = "${req.sort_type}"
        tmpReqMap["sort_sing"] = "${req.sort_sing}"
        if (!req.store_id.isNullOrEmpty()) tmpReqMap["store_id"] = req.store_id
        if (!req.brand_id.isNullOrEmpty()) tmpReqMap["brand_id"] = req.brand_id
        if (req.start_time != -1L) tmpReqMap["start_time"] = DateUtils.getFormatTime(req.start_time)
        if (req.end_time != -1L) tmpReqMap["end_time"] = DateUtils.getFormatTime(req.end_time)
        return convertMapToParam(tmpReqMap)
    }

    /** 查询商品销售/库存曲线数据
     */
    fun buildPrdStockSaleReq(req : PrdStockSaleRequest) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["barcode"] = req.barcode
        tmpReqMap["goods_id"] = req.goods_id
        tmpReqMap["sort_type"] = req.sort_type.toString()
        tmpReqMap["sort_sing"] = req.sort_sing.toString()
        tmpReqMap["type"] = req.type.toString()
        // A missing start or end time falls back to DateUtils.todayStart or todayEnd, so both time
        // fields are always present.
        tmpReqMap["start_time"] = if (req.start_time == -1L) DateUtils.todayStart else DateUtils.getFormatTime(req.start_time)
        tmpReqMap["end_time"] = if (req.end_time == -1L) DateUtils.todayEnd else DateUtils.getFormatTime(req.end_time)
        if (req.end_time != -1L) tmpReqMap["end_time"] = DateUtils.getFormatTime(req.end_time)
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 盘点模块
     * 构建商品查询请求
     */
    fun buildPrdQueryReq(keyWords : String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["query_val"] = keyWords
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 构建商品查询请求, 仅限条码
     */
    fun buildPrdBarcodeQueryReq(barcode : String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["barcode"] = barcode
        return convertMapToParam(tmpReqMap)
    }

    fun buildInventorySubmitReq(submitID : String, storeId : String, goodsInfo64 : String, remark: String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["rec_outer_oid"] = submitID
        tmpReqMap["goods_info"] = goodsInfo64
        // The title embeds the current time from DateUtils.getCurrentTime, so two submissions in
        // different moments get different titles.
        tmpReqMap["title"] = "APP在${DateUtils.getCurrentTime()}开始清点"
        tmpReqMap["store_id"] = storeId
        tmpReqMap["remark"] = remark
        return convertMapToParam(tmpReqMap)
    }

    fun buildInventoryRevokeReq(submitID: String, storeId: String, itemBase64 : String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["rec_outer_oid"] = submitID
        tmpReqMap["goods_info"] = itemBase64
        // A revoke reuses the submit fields with a fixed remark, and its title carries the current
        // time.
        tmpReqMap["title"] = "${DateUtils.getCurrentTime()}删除"
        tmpReqMap["store_id"] = storeId
        tmpReqMap["remark"] = "提交作废"
        return convertMapToParam(tmpReqMap)
    }

    fun buildInventoryFinish(submitID: String, remark: String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["rec_outer_oid"] = submitID
        // Closes the record identified by rec_outer_oid with status "2"; buildDeprecateTaskReq
        // uses the same shape with status "3".
        tmpReqMap["status"] = "2"
        tmpReqMap["remark"] = remark
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 取消任务/作废任务
     * @param submitID : 提交的表格ID
     * @param remark : 作废原因
     */
    fun buildDeprecateTaskReq(submitID: String, remark : String = "用户手动废弃") : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["rec_outer_oid"] = submitID
        tmpReqMap["status"] = "3"
        tmpReqMap["remark"] = remark
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 查询导购列表
     * @param storeId : 店铺ID
     */
    fun createQueryGuideListReq(storeId: String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["store_id"] = storeId
        // A single page of up to 500 guides is requested in one call.
        tmpReqMap["page"] = "1"//直接查全部
        tmpReqMap["page_size"] = "500"//直接查全部
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 创建下单请求
     */
    fun createPlaceOrderRequest(map : LinkedHashMap<String, String>) : HttpParams {
        // Writes into the caller's map instead of starting from initCommonReq, so the caller's
        // object is changed and any existing android_app_version or version entries are
        // overwritten.
        map["android_app_version"] = BuildConfig.VERSION_NAME
        map["version"] = "3.0"
        return convertMapToParam(map)
    }

    /**
     * 创建扫码支付请求
     */
    fun createScanPayReq(tid : String, code : String) : HttpParams {
        val tmpReqMap = initCommonReq()
        tmpReqMap["tid"] = tid
        tmpReqMap["auth_code"] = code
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 创建登录请求
     */
    fun createLoginReq(encryptData : String, account : String, pwd : String) : HttpParams {
        // This overload returns HttpParams and includes encryptData; the two-argument overload
        // returns JSON and has no encryptData.
        val tmpReqMap = initCommonReq()
        tmpReqMap["email"] = account
        tmpReqMap["passwd"] = pwd
        tmpReqMap["platform"] = "Android"
        tmpReqMap["encryptData"] = encryptData
        return convertMapToParam(tmpReqMap)
    }

    /**
     * 创建登录请求
     */
    fun createLoginReq(email : String, pwd : String) : String {
        val tmpReqMap = initCommonReq()
        tmpReqMap["email"] = email
        tmpReqMap["passwd"] = pwd
        tmpReqMap["platform"] = "Android"
        return convertToJson(tmpReqMap)
    }

    /**
     * Has the same fields as the four-field createLoginReq, serialized to a JSON string instead of
     * HttpParams.
     */
    fun createLoginReqDebug(encryptData : String, account : String, pwd : String) : String {
        val tmpReqMap = initCommonReq()
        tmpReqMap["email"] = account
        tmpReqMap["passwd"] = pwd
        tmpReqMap["platform"] = "Android"
        tmpReqMap["encryptData"] = encryptData
        return convertToJson(tmpReqMap)
    }

    fun buildDownloadProductFileRequest(encryptData: String, key: String) : String {
        // Builds the same fields and signature as buildDownloadMemberFileRequest; only the method
        // name differs.
        val tmpReqMap = initCommonReq()
        tmpReqMap["business"] = "db"
        tmpReqMap["encrypt_data"] = encryptData
        tmpReqMap["nonce_str"] = genUUID()
        tmpReqMap["sign"] = buildSign(tmpReqMap, key)
        return convertToJson(tmpReqMap)
    }

    fun buildDownloadMemberFileRequest(encryptData: String, key: String): String {
        // Each call gets a fresh genUUID nonce, so the sign differs on every call even for
        // identical inputs.
        val tmpReqMap = initCommonReq()
        tmpReqMap["business"] = "db"
        tmpReqMap["encrypt_data"] = encryptData
        tmpReqMap["nonce_str"] = genUUID()
        tmpReqMap["sign"] = buildSign(tmpReqMap, key)
        return convertToJson(tmpReqMap)
    }

    /**
     * 下载商品的增量更新
     */
    fun buildDownloadProductUpdateRequest(encryptData: String, key: String, startTime : String, endTime : String) : RequestBody {
        // Unlike the other signed builders, this one returns a ready JSON RequestBody rather than
        // a string.
        val tmpReqMap = initCommonReq()
        tmpReqMap["encrypt_data"] = encryptData
        tmpReqMap["nonce_str"] = genUUID()
        tmpReqMap["start_time"] = startTime
        tmpReqMap["end_time"] = endTime
        tmpReqMap["sign"] = buildSign(tmpReqMap, key)
        return convertToBody(tmpReqMap)
    }

    /**
     * 根据List<ProductItem>获取订单提交的List<OrderProductItem>
     */
    fun genOPIList(items : List<ProductItem>) : List<OrderProductItem> {
        // goodsId and sysSkuId are sent blank and num is the cart count. A manualPrice of -1 or
        // less means no manual price was set, giving saleType 0 with customerPrice equal to
        // realPrice.
        val tmpOPI = mutableListOf<OrderProductItem>()
        items.forEach { item ->
            val c = item.count
            val product = item.product
            val opi = OrderProductItem()
            opi.sellerId = product.sellerId
            opi.storeId = product.storeId
            opi.whId = product.whId
            opi.whName = product.whName
            opi.uid = product.uid
            opi.goodsId = ""
            opi.sysSkuId = ""
            opi.barcode = product.barcode
            opi.num = c
            opi.categoryUid = product.categoryUid
            opi.name = product.name
            opi.unit = product.unit
            opi.propertiesName = product.propertiesName
            opi.sellPrice = product.sellPrice
            opi.customerPrice = item.realPrice
            // Any manual price sets saleType 1. When the manual price equals the list price, the
            // defaults above are kept.
            if (item.manualPrice > -1) {
                // Raising the price puts realPrice into both sellPrice and customerPrice, so the
                // rate is taken from two equal values. Lowering it keeps the list sellPrice: with
                // sellPrice 1000 and realPrice 800, the rate is divideDiscount(1000, 800).
                if (item.manualPrice > product.sellPrice) {
                    //调价
                    opi.sellPrice = item.realPrice
                    opi.customerPrice = item.realPrice
                    opi.discountRate = AmountUtils.divideDiscount(opi.sellPrice, opi.customerPrice)
                } else if (item.manualPrice < product.sellPrice) {
                    //折扣
                    opi.sellPrice = product.sellPrice
                    opi.customerPrice = item.realPrice
                    opi.discountRate = AmountUtils.divideDiscount(opi.sellPrice, opi.customerPrice)
                } //否则 价格相等 不调整价格
                opi.saleType = 1
            } else {
                opi.saleType = 0
            }
            //同步Guide参数
            opi.guideNumber = item.guideNumber ?: ""
            tmpOPI.add(opi)
        }
        return tmpOPI
    }

    /**
     * Sorts the entries by key with String.compareTo and joins the non-empty ones as key=value
     * with "&". It then appends "&key=" plus the (possibly reordered) key, hashes with md5 and
     * uppercases. For example, {b=2, a=1, c=""} signs "a=1&b=2&key=K".
     */
    fun buildSign(beanToMap : Map<String, String>, encryptSignKeyFromWeb: String, needReBuild : Boolean = true): String {
        try {

            val list: MutableList<Map.Entry<String, String>> = ArrayList<Map.Entry<String, String>>(beanToMap.entries)
            list.sortWith { entry, entry1 ->
                entry.key.compareTo(entry1.key)
            }
            val buffer = StringBuilder()
            for (i in list.indices) {
                val entry = list[i]
                if (!Checker.isEmpty(entry.value)) {
                    if (buffer.isNotEmpty()) {
                        buffer.append("&")
                    }
                    buffer.append(entry.key).append("=").append(entry.value)
                }
            }
            var s = buffer.toString()
            var nKey = encryptSignKeyFromWeb
            if (needReBuild) {
                // A 32-character key is cut into four 8-character blocks and reordered as third,
                // fourth, first, second. Keys of any other length, or calls with needReBuild
                // false, use the key as given.
                if (nKey.length == 32) {
                    kotlin.run {
                        nKey = (nKey.substring(8 * 2, 8 * 3)
                                + nKey.substring(8 * 3, 8 * 4)
                                + nKey.substring(0, 8)
                                + nKey.substring(8, 8 * 2))
                    }
                }
            }
            // the sign key is not written to the log
            LogUtils.i("签名前-> \t$s")
            // The key is appended after logging, so it never appears in the logged string.
            s += "&key=$nKey"
            return md5(s).uppercase(Locale.getDefault())
        } catch (e: Exception) {
        }
        // Any exception while signing produces this fixed literal, which the builders then store
        // as the sign value.
        return "AndroidSignError"
    }

    /**
     * Applies the same block reorder as buildSign: for a key made of blocks A B C D of 8
     * characters each, it returns C D A B. Other lengths are returned unchanged.
     */
    fun rebuildKey(key : String) : String {
        try {
            if (key.length == 32) {
                kotlin.run {
                    return (key.substring(8 * 2, 8 * 3)
                            + key.substring(8 * 3, 8 * 4)
                            + key.substring(0, 8) + key.substring(8, 8 * 2))
                }
            }
        } catch (e: Exception) {
            //ignore
        }
        return key
    }

    private fun convertToBody(map : Map<String, String>) : RequestBody {
        val s = JsonUtil.toJson(map)
        // The JSON text is sent with content type application/json;charset=UTF-8.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), s)
    }

    private fun convertToJson(map : Map<String, String>) : String {
        return JsonUtil.toJson(map)
    }

    /**
     * Empty input returns "" rather than the digest of an empty string, and any exception also
     * returns "".
     */
    fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        try {
            val instance = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes in UTF-8, so non-ASCII values are hashed as their UTF-8
            // bytes.
            val digest = instance.digest(string.toByteArray())
            var md5 = ""
            for (b in digest) {
                // Masking with 0xff maps signed bytes to 0..255, and single digits are
                // zero-padded, e.g. 0x0A gives "0a". The result is always 32 lowercase hex
                // characters.
                var tempStr = Integer.toHexString(b.toInt() and 0xff)
                if (tempStr.length == 1) {
                    tempStr = "0$tempStr"
                }
                md5 += tempStr
            }
            return md5
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
