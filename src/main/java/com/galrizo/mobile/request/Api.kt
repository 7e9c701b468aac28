/*
 * Collects the app's endpoint addresses in one singleton. Fixed hosts are compile-time constants.
 * Several full URLs are getters that choose a debug or a release address from IS_DEBUG on every
 * read. The remaining values are path-only strings that start with a slash. getHost chooses
 * between the two host fields of an AppConfig, and that choice also depends on IS_DEBUG.
 */
package com.galrizo.mobile.request

import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.noneNullStringValue

object Api {

    /**
     * const values are inlined into the calling code at compile time, so they never follow
     * IS_DEBUG.
     */
    const val HOST = "https://alpha-shop.example"
    const val HOST_DDB = "https://beta-retail.example"
    const val HOST_API = "https://api.beta-retail.example"
    const val HOST_EGOU = "https://beta-retail.example/egou"
    const val HOST_EGOU_YWK = "http://egou.alpha-shop.example"
    const val HOST_GYB = "https://gyb.beta-retail.example"
    const val HOST_BSB = "https://bsb.alpha-shop.example"
    const val DOMAIN_254_EGOU = "http://egou.alpha-shop.example/egou"

    /**
     * The getter-backed URLs re-read this flag on each access, so setting it at runtime changes
     * every later read of them. const and plain val strings keep their values.
     */
    var IS_DEBUG = false


    /**
     * This is a computed property with no backing field, so each read evaluates the IS_DEBUG
     * branch again.
     */
    val SYNC_BILL_LIST: String
        get() = if (IS_DEBUG) "http://192.168.0.211/egou/www/egou/index.php/api/uwuku/createorder" else "https://api.beta-retail.example/egou/index.php/api/uwuku/createorder"

    val LOGIN: String
        get() = if (IS_DEBUG) "http://member.alpha-shop.example/Seller/PassPort/Front/login?loginService=Pc" else "https://api.beta-retail.example/Seller/PassPort/Front/login?loginService=Pc"

    val GET_APP_CONFIG: String
        get() = if (IS_DEBUG) "http://member.alpha-shop.example/Seller/Seller/Front/userFunc"
        else "https://api.beta-retail.example/Seller/Seller/Front/userFunc"

    // 非调试模式下且配置了有效的https地址时优先使用https地址
    fun getHost(config: AppConfig?): String {
        // When config is null, the safe calls pass null into noneNullStringValue for both fields,
        // the same as when a field itself is null.
        val host = config?.host.noneNullStringValue()
        val httpsHost = config?.httpsHost.noneNullStringValue()
        // Worked cases: with IS_DEBUG false and an httpsHost accepted by Checker.isHttpsUrl,
        // httpsHost is returned. With IS_DEBUG true, host is returned even if httpsHost is
        // accepted. A rejected httpsHost also falls back to host.
        return if (!IS_DEBUG && Checker.isHttpsUrl(httpsHost))
            httpsHost
        else
            host
    }

    val GET_PRODUCT_BY_BARCODE: String
        get() = if (IS_DEBUG) "http://192.168.0.211/jxc_frame/public/index.php/stocks/stocksapi/goodsdata"
        else "http://apollo.beta-retail.example/index.php/stocks/stocksapi/goodsdata"

    /**
     * Unlike GET_PRODUCT_BY_BARCODE, this address does not switch with IS_DEBUG.
     */
    const val getProduct = "http://apollo.beta-retail.example/index.php/stocks/stocksapiv2/goodsdata"

    val URL_QUERY_PRODUCT_BY_KEYWORD: String
        get() = if (IS_DEBUG) "http://192.168.0.211/jxc_frame/public/index.php/stocks/stocksapi/multigoods"
        else "http://apollo.beta-retail.example/index.php/stocks/stocksapi/multigoods"

    val URL_CLOSE_ORDER: String
        get() = if (IS_DEBUG) " " else "https://api.beta-retail.example/Trans/NewRetail/Front/closeOrder"


    val STORE_ORDER_LIST: String
        get() = if (IS_DEBUG) " " else "https://api.beta-retail.example/Trans/GateWay/Front/orderList"


    val ONLINE_PAY_GATEWAY: String
        get() = if (IS_DEBUG) " " else "https://api.beta-retail.example/Payment/Micro/ApiV5/gateway"

    /**
     * This plain val is set once when Api is first initialized and holds only a path, with no
     * host.
     */
    val STAFF_LIST = "/index.php/apps/scanqrcodepay/getcashstafflist"

    val CHECK_PWD: String
        get() = if (IS_DEBUG) " " else "https://beta-retail.example/egou/index.php/async/scanqrcodepay/checkrefundpwd"

    val ORDER_SUMMARY: String
        get() = if (IS_DEBUG) " " else "https://beta-retail.example/egou/index.php/async/scanqrcodepay/getvposqrcodeincome"

    val DOWNLOAD_PRODUCT_DB = "/index.php/api/uwuku/downloadgoods"
    val DOWNLOAD_MEMBER_DB = "/index.php/api/uwuku/downlmember"
    val CREATE_ORDER = "/index.php/async/scanqrcodepay/cashiercreateorder"
    val CREATE_SCAN_PAY_ORDER = "/index.php/async/appscanpay/scanpay"
    val QUERY_SCAN_PAY_ORDER = "/index.php/async/appscanpay/queryorder"
    val QUERY_MEMBER_DATA = "/index.php/async/scanqrcodepay/getmemberdata"
    val UPDATE_PRODUCT = "/index.php/api/uwuku/goodsdeltadata"
    val GET_PRODUCT_STOCK = "/index.php/api/uwuku/goodsstocks"

    /**
     * These are path-only values like those above, and none of them depends on IS_DEBUG.
     */
    val GET_GUIDE_LIST = "/index.php/async/uwkapp/guidelist"
    val CREATE_GUIDE_ORDER = "/index.php/apps/receivables/addmobileprdinfo"
    val GET_GUIDE_ORDER = "/index.php/apps/receivables/getmobileprdinfo"
    val UPLOAD_REQUEST_PRODUCT_LIST = "/index.php/async/scanqrcodepay/saveprdinfo"
    val GET_MEMBER_COUPONS = "/index.php/async/scanqrcodepay/getmembercoupons"
    val SIMPLE_CASHIER_PLACE_ORDER = "/index.php/async/scanqrcodepay/createqrcodeorder"
    val DOWNLOAD_ACT_DB = "/index.php/api/uwuku/downloadactivegoods"
    val DOWNLOAD_ACT_MODIFY_DATA = "/index.php/api/uwuku/deltaactivegoods"
    val CASH_PAY_ONLINE_UPDATE = "/index.php/async/scanqrcodepay/updatepayinfo"


    val QUERY_HEADER_DATA = "/index.php/saleorder/salerecord/suppliersaleorder"
    val QUERY_LINE_CHART_DATA = "/index.php/saleorder/salerecord/supdiagram"
    val QUERY_DATA_RANK_LIST = "/index.php/saleorder/salerecord/saledetail"
    val QUERY_PRD_STOCK_OR_SALES = "/index.php/saleorder/salerecord/singledetails"

    val INVENTORY_SUBMIT = "/index.php/stocks/reckoning/creategoodsdetailed"
    val INVENTORY_DEPRECATED = "/index.php/stocks/reckoning/creategoodsdetailed"
    val INVENTORY_FINISH = "/index.php/stocks/reckoning/updetailed"
    val INVENTORY_QUERY_PRD = "/index.php/basicinfo/appgoods/querygoods"
    val INVENTORY_QUERY_PRD_BY_BARCODE = "/index.php/basicinfo/appgoods/goodsdata"

    /**
     * Named in lower camel case unlike its neighbours, but it switches on IS_DEBUG in the same way
     * as the other getters.
     */
    val getMemberDetail: String
        get() = if (IS_DEBUG) "http://egou.alpha-shop.example/egou/Member/Member/Manage/getMemberDetail"
        else "https://api.beta-retail.example/Member/Member/Manage/getMemberDetail"

}
