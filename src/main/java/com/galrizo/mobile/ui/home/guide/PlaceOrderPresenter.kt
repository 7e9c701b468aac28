/*
 * Holds the order ticket for a guide-sales screen and drives its view. Scanned barcodes are looked
 * up and added to the shared mProductItems list, and the modify methods edit that list by
 * position. placeOrder sends the whole list to the server as one request. mLoginInfo must be
 * assigned through loginInfo before any method that reads it. Each RxJava request stored in
 * mCompositeDisposable is cleared by onDestroy.
 */
package com.galrizo.mobile.ui.home.guide

import android.util.Base64
import com.galrizo.mobile.bean.GoodsExt
import com.galrizo.mobile.bean.LoginInfo
import com.galrizo.mobile.bean.Product
import com.galrizo.mobile.bean.ProductItem
import com.galrizo.mobile.bean.ProductSpu
import com.galrizo.mobile.bean.member.MemberInfo
import com.galrizo.mobile.bean.request.SignRequestBuilder
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.request.callback.CommonStringCallback
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.WeightBarcodeParser
import com.galrizo.mobile.utils.notNull
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.CompositeDisposable

class PlaceOrderPresenter :
    MvpNullObjectBasePresenter<PlaceOrderView>() {

    /**
     * loginInfo must be set before any method that reads mLoginInfo, or the lateinit access
     * throws.
     */
    private lateinit var mLoginInfo: LoginInfo

    /**
     * Wraps the lateinit field: reading it before the first assignment throws, and the setter just
     * stores the value.
     */
    var loginInfo: LoginInfo
        get() = mLoginInfo
        set(loginInfo) {
            this.mLoginInfo = loginInfo
        }

    /**
     * Reads the price-change permission from the stored login info, so loginInfo must already be
     * set.
     */
    fun hasChangePricePermission(): Boolean {
        return mLoginInfo.isModifyPricePermission
    }

    /**
     * The ticket lines, in the order they were added; the position arguments of the modify methods
     * index this list directly.
     */
    val mProductItems = mutableListOf<ProductItem>()

    /**
     * An out-of-range position is caught, shown as a toast and changes nothing; otherwise the item
     * is edited in place and the view is told which row to refresh.
     */
    fun modifyItemName( name: String ,position: Int) {

        val productItem = try {
            mProductItems[position]
        } catch (e: Exception) {
            view.showToast("计算出现异常")
            null
        }
        productItem ?: return
        productItem.product.name = name
        view.onModifyItemSuccess(position)
    }

    /**
     * The count is stored as given, with no range check here.
     */
    fun modifyItemCount( count: Int, position: Int) {
        val productItem = try {
            mProductItems[position]
        } catch (e: Exception) {
            view.showToast("计算出现异常")
            null
        }
        productItem ?: return
        productItem.count = count
        view.onModifyItemSuccess(position)
    }

    fun modifyItemPrice(afterPrice: Long,position: Int) {

        val productItem = try {
            mProductItems[position]
        } catch (e: Exception) {
            view.showToast("计算出现异常")
            null
        }
        productItem ?: return
        // A manual price equal to the list price is stored as -1, meaning no override: with
        // sellPrice 500, entering 500 stores -1 and entering 450 stores 450.
        if (afterPrice == productItem.product.sellPrice) {
            productItem.manualPrice = -1L
        } else {
            productItem.manualPrice = afterPrice
        }

        view.onModifyItemSuccess(position)
    }

    /**
     * An empty ticket stops with a warning before any request. Otherwise the subtotals are summed,
     * the lines are turned into JSON and Base64, and the order is posted with the session cookie.
     */
    fun placeOrder( printerSn: String, printPages: Int = 1) {
        if (mProductItems.isEmpty()) {
            view.showWarningDialog("请添加商品")
            return
        }
        var sumTotal = 0
        mProductItems.forEach {
            // Each subtotal is converted to Int before adding: subtotals 1200 and 350 give a
            // sumTotal of 1550.
            sumTotal += it.subTotal.toInt()
        }

        val genOPIList = ReqUtils.genOPIList(mProductItems)
        //对商品Json做Base64
        var jsonEncodeForBase64 =
            JsonUtil.toJson(genOPIList)
                .toByteArray()

        // NO_WRAP keeps the encoded text on one line, with no line breaks inside the parameter
        // value.
        val orderProductItemList =
            Base64.encodeToString(jsonEncodeForBase64, Base64.NO_WRAP)

        val req =
            ReqUtils.buildCreateGuideOrderReq(
                sumTotal,
                orderProductItemList,
                guiderId = mLoginInfo.staffId,
                printerSn = printerSn,
                printPages = printPages
            )

        // The loading dialog opens before the request is sent, and both callbacks close it.
        view.showLoading("开单中...")
        val disposable =
            EasyHttp.post(mLoginInfo.host + Api.CREATE_GUIDE_ORDER)
                .headers("cookie", mLoginInfo.cookie)
                .params(req)
                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                        view.hideLoading()
                        view.showToast("开票失败:${e?.message}")
                    }

                    override fun onSuccess(t: String?) {
                        view.hideLoading()
                        val resultString = HttpResultUtil.getResultString(t.toString())
                        if (resultString.isOk) {
                            // The returned temptid is read from the data field and defaults to an
                            // empty string when it is absent.
                            val temptId = JsonUtil.getV(resultString.data, "temptid", "")
                            view.onCreateGuideOrderSuccess(temptId)
                        } else {
                            view.showToast("开票失败:${resultString.msg}")
                        }
                    }

                })

        mCompositeDisposable.add(disposable)
    }

    /**
     * Collects the request disposables so onDestroy can cancel them together.
     */
    private val mCompositeDisposable = CompositeDisposable()


    /**
     * 扫一扫录入
     */
    fun queryProduct(barcode: String) {

        var newBarcode = barcode

        val appConfig = MkvUtils.getAppConfig()
        // Missing config values are passed through notNull, and the weighing flag falls back to
        // "21" when none is configured.
        val sellerId = notNull(appConfig?.userInfo?.sellerId)
        val storeId = notNull(appConfig?.userInfo?.storeId)
        val staffId = notNull(appConfig?.userInfo?.staffId)
        val signKey = notNull(appConfig?.encryptSignKey)
        val weighPrdFlag = notNull(appConfig?.weighPrd?.flagNum, "21")

        // A weighing barcode is reduced to its goods code, so cart matching and the lookup use the
        // item code instead of the full scanned value.
        if (WeightBarcodeParser.isWeightBarcode(newBarcode, weighPrdFlag)) {
            newBarcode = WeightBarcodeParser.parse(newBarcode).goodsCode
        }

        // 是否已经在小票里面了
        if (isAlreadyInCar(newBarcode)) {
            // A barcode already on the ticket only raises that line's count, with no network call
            // and no loading dialog.
            addToShoppingCar(newBarcode)
            return
        }

        val reqByRawBuilder = SignRequestBuilder()
            .init(sellerId, staffId, signKey)
            .addParam("store_id", storeId)
            .addParam("barcode", newBarcode)
            .addParam("service", "goods.stocks")
            .build()

        val disposable =
            NetworkManager.request(
                NetworkManager.create("https://api.store.example/index.php/stocks/stocksapiv2/goodsdata", reqByRawBuilder),
                Product::class.java, {
                    view.hideLoading()
                    view.showWarningDialog("没有找到该商品:$it")
                }, {
                    view.hideLoading()
                    // The stock checks run in order: weighed goods are refused first, then
                    // joint-managed goods and goods allowed to sell below zero are added without a
                    // stock check, and only the rest need positive stock.
                    if (it.isWeigh == "1") {
                        view.showWarningDialog("不支持称重商品开票")
                    } else {

                        val goodsExt = JsonUtil.parseBase64<GoodsExt>(it.goodsExt, GoodsExt::class.java)
                        if (goodsExt?.isJoinManage == true) {
                            addToShoppingCar(it)
                            return@request
                        }

                        if (it.isNegativeSale == "1") {
                            // 允许负库销售
                            addToShoppingCar(it)
                            return@request
                        }

                        if (it.stock > 0) {
                            addToShoppingCar(it)
                        } else {
                            view.showWarningDialog("${it.name}库存不足")
                        }
                    }
                }
            )

        // Loading is shown after the request is built, and both callbacks hide it.
        view.showLoading("正在查询商品...")
        mCompositeDisposable.add(disposable)
    }

    /**
     * 该商品是否已经加入购物车
     */
    private fun isAlreadyInCar(barcode: String): Boolean {
        // Only the first line with this barcode is checked, and it counts only when its count is
        // above 0, so a line with count 0 is treated as absent and the scan appends a second line.
        return mProductItems.firstOrNull { it.product.barcode == barcode }?.count ?: 0 > 0
    }

    /**
     * 这里是加购的数量＋1
     */
    private fun addToShoppingCar(barcode: String) {
        // first() throws when nothing matches, so this is only called after isAlreadyInCar
        // returned true.
        val first: ProductItem = mProductItems.first { it.product.barcode == barcode }
        first.count++
        view.onAddToCarSuccess()
    }

    /**
     * 添加到购物车
     */
    private fun addToShoppingCar(product: Product) {
        // A new line starts at count 1 and is stamped with the current time.
        val productItem = ProductItem()
        productItem.count = 1
        productItem.product = product
        productItem.addTime = System.currentTimeMillis()
        mProductItems.add(productItem)
        view.onAddToCarSuccess()
    }

    /**
     * 商品模糊查询
     * [keyword] 查询关键字
     */
    fun queryProductForSearch(
        queryType: Int,
        keyword: String,
        func: (List<ProductSpu>) -> Unit = {}
    ) {
        view.showLoading("查询中...")

        // Maps queryType to the search field: 0 mnemonic code, 1 barcode, 2 name, 3 goods id, and
        // any other value a multi-code search.
        val searchField = when (queryType) {
            0 -> {
                "mnemonic_code"
            }

            1 -> {
                "barcode"
            }

            2 -> {
                "goods_name"
            }

            3 -> {
                "goods_id"
            }

            else -> {
                "multi_code"
            }
        }
        // Reads credentials from mLoginInfo, so loginInfo must already be set.
        val encryptData = notNull(mLoginInfo.encryptData)
        val signKey = notNull(mLoginInfo.encryptSignKey)

        val byCodeOrName =
            ReqUtils.buildQueryProductsByKeyword(searchField, keyword, encryptData, signKey)

        NetworkManager.create(Api.URL_QUERY_PRODUCT_BY_KEYWORD, byCodeOrName)
            .execute(
                object : CommonStringCallback<String>() {
                    override fun success(data: String) {

                        val list =
                            JsonUtil.parseListByFastJson(data, ProductSpu::class.java)

                        // Either an empty-result warning is shown, or the sorted list is passed to
                        // func before the loading dialog closes.
                        if (Checker.isEmptyMutableList(list)) {
                            view.hideLoading()
                            view.showWarningDialog("没有数据")
                        } else {
                            func(sortQueryList(queryType, keyword, list))
                            view.hideLoading()
                        }
                    }

                    override fun error(msg: String) {
                        view.hideLoading()
                        view.showWarningDialog(msg)
                    }
                }
            )
    }

    private fun sortQueryList(
        queryType: Int,
        queryText: String,
        list: MutableList<ProductSpu>
    ): MutableList<ProductSpu> {
        // For mnemonic searches the order is: exact code matches, sorted by name length then name;
        // then case-insensitive prefix matches, sorted by code length, code, name length, name;
        // then all others, sorted by code length and code. With query "ab", codes "xab", "abc" and
        // "ab" come back as "ab", "abc", "xab". The exact test is case-sensitive, so code "AB"
        // falls into the prefix group.
        if (queryType == 0) {
            val equalList =
                list
                    .partition { it.mnemonicCode == queryText }
                    .first
                    .sortedWith(
                        compareBy<ProductSpu>
                        { it.name.length }
                            .thenBy { it.name }
                    ).toMutableList()

            val otherList =
                list
                    .partition { it.mnemonicCode == queryText }
                    .second

            val startedWithList = otherList
                .partition { it.mnemonicCode.startsWith(queryText, true) }
                .first
                .sortedWith(
                    compareBy<ProductSpu>
                    { it.mnemonicCode.length }
                        .thenBy { it.mnemonicCode }
                        .thenBy { it.name.length }
                        .thenBy { it.name }
                )
            equalList.addAll(startedWithList)

            val listOthers = otherList
                .partition { it.mnemonicCode.startsWith(queryText, true) }
                .second
                .sortedWith(
                    compareBy<ProductSpu>
                    { it.mnemonicCode.length }.thenBy { it.mnemonicCode }
                )
            equalList.addAll(listOthers)

            // distinct drops entries that ProductSpu's equals treats as the same, keeping the
            // first one.
            return equalList
                .distinct()
                .toMutableList()
        } else if (queryType == 1) {
            if (list.size > 1) {
                // sortBy reorders the caller's list in place and returns that same list.
                list.sortBy { it.mnemonicCode }
            }
            return list
        } else if (queryType == 2) {
            if (list.size > 1) {
                list.sortBy { it.name }
            }
            return list
        }
        return list
    }

    /**
     * [memberCardNo] 实体卡or电子卡 卡号
     */
    fun queryMember(
        memberId: String? = "",
        memberPhone: String? = "",
        memberCardNo: String? = "",
        block: (MemberInfo) -> Unit
    ) {

        // When all three keys are empty the method returns silently, without loading and without
        // calling block.
        if (Checker.isEmpty(memberId) &&
            Checker.isEmpty(memberPhone) &&
            Checker.isEmpty(memberCardNo)
        ) {
            return
        }

        val appConfig = MkvUtils.getAppConfig()

        val param = SignRequestBuilder()
            .init(appConfig)
            .addParam("member_id", memberId.notNull())
            .addParam("phone", memberPhone.notNull())
            .addParam("wxcard_code", memberCardNo.notNull())
            .build()

        view.showLoading("查询中...")

        val disposable = NetworkManager.request(
            NetworkManager.create(Api.getMemberDetail, param),
            MemberInfo::class.java,
            {
                view.hideLoading()
                view.showWarningDialog(it)
            },
            {
                view.hideLoading()
                // block receives the parsed member only on success; on failure the error text is
                // shown instead.
                block(it)
            }
        )
        mCompositeDisposable.add(disposable)
    }

    fun onDestroy() {
        // clear disposes every tracked request but leaves the container usable for later adds.
        mCompositeDisposable.clear()
    }
}
