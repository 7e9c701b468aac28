/*
 * Runs the order-entry screen: products are added to a cart by hardware barcode scanner, manual
 * code entry, camera scanning or search, then edited and sent to print. Scanned or typed codes go
 * to presenter.queryProduct, and the presenter calls back through the PlaceOrderView methods
 * (onAddToCarSuccess, onModifyItemSuccess, onCreateGuideOrderSuccess). The cart state is
 * presenter.mProductItems, which the activity both mutates directly and hands to
 * GroupedListAdapter, refreshing with notifyDataSetChanged after each change. While the search
 * panel is open the scanner resolver is removed, and it is recreated when the panel closes. Orders
 * need a saved printer with a non-empty sn, otherwise the printer setup page opens instead.
 */
package com.galrizo.mobile.ui.home.guide

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.GoodsExt
import com.galrizo.mobile.bean.LoginInfo
import com.galrizo.mobile.bean.PrinterInfo
import com.galrizo.mobile.bean.ProductItem
import com.galrizo.mobile.bean.ProductSpu
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.ui.home.printer.AddPrinterActivity
import com.galrizo.mobile.ui.scan.ScanProductActivity
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.AnimatorUtil
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.isPhoneNumber
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.setOnEnterKeyListener
import com.galrizo.mobile.utils.stringValue
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.utils.visible
import com.galrizo.mobile.utils.barcode.BarcodeScannerResolver
import com.galrizo.mobile.utils.barcode.isBarcodeKeyEvent
import com.galrizo.mobile.widget.SwipeItemLayout
import com.galrizo.mobile.widget.dialog.ManualBarCodeDialog
import com.galrizo.mobile.widget.dialog.ModifyProductCountDialog
import com.galrizo.mobile.widget.dialog.ModifyProductNameDialog
import com.galrizo.mobile.widget.dialog.ModifyProductPriceDialog
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.galrizo.mobile.widget.dialog.OptionDialog
import com.galrizo.mobile.widget.dialog.ProductSpuDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxbinding3.view.clicks
import java.util.Locale
import java.util.concurrent.TimeUnit

class PlaceOrderActivity : BaseActivity<PlaceOrderView, PlaceOrderPresenter>(), PlaceOrderView {

    /**
     * Null while the search panel is open; startScanListen builds a fresh instance and
     * removeScanListen clears it.
     */
    private var mBarcodeScannerResolver: BarcodeScannerResolver? = null

    companion object {
        private const val ARG_JSON_PARAM = "arg_json_param"

        /**
         * The json must deserialize to LoginInfo or the activity closes itself in initData;
         * NEW_TASK lets callers pass a non-activity context.
         */
        fun startPage(context: Context, json: String) {
            val intent = Intent(context, PlaceOrderActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ARG_JSON_PARAM, json)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_order)
        initData()
        startScanListen()
    }

    private fun startScanListen() {
        // Each call replaces any previous resolver, so only the latest one receives key events;
        // every decoded code is sent straight to the presenter lookup.
        mBarcodeScannerResolver = BarcodeScannerResolver().apply {
            setScanSuccessListener {
                LogUtils.e("mBarcodeScannerResolver: $it")
                presenter.queryProduct(it)
            }
        }

    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        LogUtils.e("dispatchKeyEvent$event")
        // Volume, back and menu keys always take the normal dispatch path, even if the scanner
        // check would match them.
        val isMutHandle = arrayOf(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU).contains(event.keyCode)
        return if (isMutHandle) {
            super.dispatchKeyEvent(event)
        } else {
            // barcode scanner key events are consumed here and fed to the resolver
            if (isBarcodeKeyEvent(event)) {
                // Both down and up events of a scanner key are consumed, but only the down half is
                // fed to the resolver so each character is counted once. When the resolver is null
                // (search open) these keys are still swallowed and go nowhere.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    mBarcodeScannerResolver?.resolveKeyEvent(event)
                }
                true
            } else super.dispatchKeyEvent(event)
        }
    }

    /**
     * Missing extra or JSON that fails to parse shows a toast and finishes; initView, and
     * therefore mAdapter, is only set up on success.
     */
    private fun initData() {
        if (intent.hasExtra(ARG_JSON_PARAM)) {
            val json = noneNullStringValue(intent.getStringExtra(ARG_JSON_PARAM))
            val info = JsonUtil.parse(json, LoginInfo::class.java)
            if (info != null) {
                presenter.loginInfo = info
                initView()

            } else {
                showToast("Json解析错误")
                finish()
            }


        } else {
            showToast("缺少参数")
            finish()
        }
    }

    /**
     * Initialized in initRv; accessing it before initView has run would throw.
     */
    private lateinit var mAdapter: GroupedListAdapter


    private fun initView() {
        // Clicks on these buttons are throttled so only the first tap in each one-second window is
        // acted on.
        findViewById<ImageView>(R.id.ivPrinterSetting).clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                AddPrinterActivity.startPage(this)
            }
        findViewById<FloatingActionButton>(R.id.fabScanProduct).clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                ScanProductActivity.startPage(this)
            }
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvPrint).clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                printOrder()
            }

        findViewById<ImageView>(R.id.iv_manual).clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                showManualCodeDialog()
            }

        findViewById<ImageView>(R.id.tv_prd_clear).clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                clearList()
            }
        initRv()
        initSearchView()
        // Opening search is only done here; closing happens through the back arrow, back press or
        // picking a product.
        findViewById<ImageView>(R.id.ivSearch).setOnClickListener { toggleSearView(true) }

    }

    /**
     * Clearing only happens after the user confirms; the shared cart list is emptied in place so
     * the adapter sees the change.
     */
    private fun clearList() {
        val dialog = MsgDialog(this, "确定要清空购物车吗?", "提示", "取消", "清空")
        dialog.setPositiveClickListener {
            presenter.mProductItems.clear()
            showView(findViewById<LinearLayout>(R.id.ll_empty))
            mAdapter.notifyDataSetChanged()
        }
        dialog.window?.setWindowAnimations(R.style.ShakeDialog)
        dialog.show()
    }


    //手动输入
    private fun showManualCodeDialog() {
        ManualBarCodeDialog(this).setOnPositiveBtnClicked {
            presenter.queryProduct(it)
        }.show()


    }

    /**
     * A printer counts as configured only when one is stored and its sn is non-empty; otherwise
     * the user is sent to add one and no order is placed.
     */
    private fun printOrder() {
        val printerInfo = MkvUtils.getPrinter(this)
        if (printerInfo == null || printerInfo.sn.isEmpty()) {
            AddPrinterActivity.startPage(this)
        } else {
            placeOrder(printerInfo)
        }

    }

    private fun initRv() {

        findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this)
        // The adapter is built over the presenter's cart list, so presenter updates followed by
        // notifyDataSetChanged show up here without copying.
        mAdapter = GroupedListAdapter(R.layout.item_product_swipe, presenter.mProductItems)
        mAdapter.addChildClickViewIds(R.id.ll_name, R.id.tv_delete, R.id.tv_prd_count, R.id.tv_prd_real_price)
        // The position passed on is the adapter position at tap time; each handler re-reads the
        // item from presenter.mProductItems.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {

                R.id.ll_name -> showModifyProductNameDialog(position)
                R.id.tv_delete -> {
                    deleteItem(position)
                }
                R.id.tv_prd_count -> showModifyProductCountDialog(position)

                R.id.tv_prd_real_price -> showModifyProductPriceDialog(position)
            }
        }
        // Enables the swipe-to-reveal layout used by the delete action in each row.
        findViewById<RecyclerView>(R.id.rv_product).addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))
        findViewById<RecyclerView>(R.id.rv_product).adapter = mAdapter
    }

    /**
     * Search mode index sent with product searches: 0 mnemonic code, 1 barcode, 2 product name, as
     * set by the mode dialog below.
     */
    private var mQueryType: Int = 0

    private fun initSearchView() {
        val rv = findViewById<RecyclerView>(R.id.sv_rv_search_view)
        rv.layoutManager = LinearLayoutManager(this)
        // Result list owned by this search adapter; it is cleared and refilled in place by the
        // search callback.
        val list = ArrayList<ProductSpu>()
        val adapter = object : BaseQuickAdapter<ProductSpu, BaseViewHolder>(R.layout.rv_item_product_search, list) {

            private fun setSpan(tv: TextView?, str: String) {
                // The typed query is upper-cased and matched case-sensitively as a substring; only
                // its first occurrence is colored. For example query "ab" against "XABYAB" colors
                // characters 1 to 3 only.
                val et = findViewById<EditText>(R.id.sv_et_input).text.toString().uppercase(Locale.ENGLISH)
                if (et.trim().isNotEmpty() && str.contains(et)) {
                    val spanBg = ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.t_red))
                    val startPosition = str.indexOf(et)
                    val endPosition = startPosition + et.length
                    val sp = SpannableString(str).apply {
                        setSpan(spanBg, startPosition, endPosition, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    tv?.text = sp
                } else {
                    tv?.text = str
                }
            }

            override fun convert(holder: BaseViewHolder, item: ProductSpu) {
                val name = holder.getView<TextView>(R.id.tv_prd_name)
                val code = holder.getView<TextView>(R.id.tv_prd_code)
                val price = holder.getView<TextView>(R.id.tv_prd_price)
                val skuCount = holder.getView<TextView>(R.id.tv_prd_sku_count)
                val count = holder.getView<TextView>(R.id.tv_prd_count)
                val status = holder.getView<TextView>(R.id.tv_prd_status)
                val mainView = holder.getView<View>(R.id.item_main_view)


                name.text = item.name
                setSpan(name, item.name)
                skuCount.text = "(共${item.sku.size}种规格)"
                code.text = item.mnemonicCode
                setSpan(code, item.mnemonicCode)
                price.text = item.sellPrice.toAmount()
                count.text = "(库存${item.stock})"
                // Status "1" means on sale; any other value shows the status label and blocks
                // selecting the product.
                val isEnabled = item.status == "1"
                status.visible(isEnabled.not())

                mainView.setOnClickListener {
                    if (isEnabled) {
                        selectProductUnit(item)
                    } else {
                        showToast("已下架商品不能售卖!")
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.sv_rv_search_view).adapter = adapter


        findViewById<ImageView>(R.id.sv_iv_search_back).setOnClickListener {
            toggleSearView(false)
        }

        findViewById<ImageView>(R.id.sv_iv_search_close).setOnClickListener {
            findViewById<EditText>(R.id.sv_et_input).setText("")
        }


        findViewById<EditText>(R.id.sv_et_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Clearing the input empties the results; non-empty text does not search until the
            // enter key is pressed.
            override fun afterTextChanged(s: Editable?) {
                val et = s.toString()
                if (Checker.isEmpty(et)) {
                    list.clear()
                    adapter.notifyDataSetChanged()
                }
            }
        })

        findViewById<EditText>(R.id.sv_et_input).setOnEnterKeyListener {
            val query = findViewById<EditText>(R.id.sv_et_input)
            val key = query.stringValue()
            // A phone-number-shaped key is treated as a member lookup instead of a product search,
            // regardless of the selected search mode.
            if (key.isPhoneNumber()) {
                //会员信息查询
                presenter.queryMember(null, key, null) {
                    findViewById<EditText>(R.id.sv_et_input).setText("")
                    val mName = it.member_name + "\n\n"
                    // Level name and discount come from a nullable rule, so a missing rule is
                    // concatenated as the text "null".
                    val mLevelInfo = it.member_level_rule?.member_level_name + "[" + it.member_level_rule?.member_level_discount + "折]\n\n"
                    val score = "积分:  " + it.score?.payCredit.getValue() + "\n\n"
                    val birthday = "生日:  " + it.birthday
                    val msg = StringBuilder().append(mName).append(mLevelInfo).append(score).append(birthday).toString()
                    val dialog = MsgDialog(this, msg, "会员信息", "确定", "")
                    showDialog(dialog)
                }
            } else {
                //商品搜索
                presenter.queryProductForSearch(mQueryType, key) {
                    list.clear()
                    list.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        findViewById<TextView>(R.id.tv_search_mode).setOnClickListener {
            val oldKey = findViewById<EditText>(R.id.sv_et_input).text.toString()
            // The current mode index preselects the matching option in the dialog.
            val dialog = OptionDialog(this, mutableListOf("助记符", "条形码", "商品名"), "请选择类型", mQueryType)
            dialog.setPositiveClickListener {
                val titleAndHint = when (it) {
                    0 -> Pair("助记符", "请输入商品助记符")
                    1 -> Pair("条形码", "请输入商品条形码")
                    2 -> Pair("商品名", "请输入商品名称")
                    else -> Pair("", "")
                }
                mQueryType = it
                findViewById<TextView>(R.id.tv_search_mode).text = titleAndHint.first
                findViewById<EditText>(R.id.sv_et_input).hint = titleAndHint.second
                // Restoring the previous text keeps the user's query after the mode label and hint
                // change; an empty query re-triggers the clearing watcher.
                findViewById<EditText>(R.id.sv_et_input).setText(oldKey)

            }
            showDialog(dialog)
        }

        findViewById<RecyclerView>(R.id.sv_rv_search_view).setOnClickListener {
            toggleSearView(false)
        }

    }


    /**
     * A product with exactly one SKU is added directly by that SKU's barcode; with more SKUs the
     * user picks one in ProductSpuDialog. Either way the search panel closes after the query is
     * sent, which restarts the scanner resolver.
     */
    fun selectProductUnit(spu: ProductSpu) {
        if (spu.sku.size == 1) {
            val barcode = spu.sku[0].barcode
            presenter.queryProduct(barcode)
            toggleSearView(false)

        } else {
            val dialog = ProductSpuDialog(this, spu)
            dialog.setPositiveClickListener {
                val barcode = it.barcode
                presenter.queryProduct(barcode)
                toggleSearView(false)
            }
            showDialog(dialog, true)
        }

    }


    /**
     * The enabled state of sv_et_input doubles as the "search panel is open" flag read by
     * onBackPressed. Opening drops the scanner resolver so scanner input is not turned into cart
     * queries while typing; the keyboard opens after 100 ms so the show animation has started
     * first.
     */
    private fun toggleSearView(show: Boolean) {
        if (show) {
            findViewById<EditText>(R.id.sv_et_input).isEnabled = true
            AnimatorUtil.showSearchView(findViewById<ConstraintLayout>(R.id.sv))
            removeScanListen()
            delayRun(100) {
                UiUtils.openKeyboard(this, findViewById(R.id.sv_et_input))
            }

        } else {
            startScanListen()
            findViewById<EditText>(R.id.sv_et_input).isEnabled = false
            // Clearing the text also fires afterTextChanged, which empties the search results.
            findViewById<EditText>(R.id.sv_et_input).setText("")
            AnimatorUtil.hideSearchView(findViewById<ConstraintLayout>(R.id.sv))
        }
    }


    override fun createPresenter(): PlaceOrderPresenter {
        return PlaceOrderPresenter()
    }

    /**
     * A SCAN_PRODUCT_BARCODE event carries the barcode in msg; empty messages are ignored.
     */
    override fun onEvent(e: BusEvent) {
        super.onEvent(e)
        if (e.type == EventCode.SCAN_PRODUCT_BARCODE) {
            if (e.msg.isEmpty()) return
            presenter.queryProduct(e.msg)
        }
    }

    /**
     * The empty-state view is shown or hidden from the current cart size after every add.
     */
    override fun onAddToCarSuccess() {
        if (presenter.mProductItems.isEmpty()) {
            showView(findViewById<LinearLayout>(R.id.ll_empty))
        } else hideView(findViewById<LinearLayout>(R.id.ll_empty))

        mAdapter.notifyDataSetChanged()
    }

    override fun onModifyItemSuccess(position: Int) {
        mAdapter.notifyDataSetChanged()
        // The scroll is posted 100 ms later so it runs after the refresh has been queued.
        findViewById<RecyclerView>(R.id.rv_product).postDelayed({
            findViewById<RecyclerView>(R.id.rv_product).smoothScrollToPosition(position)
        }, 100)


    }

    override fun onCreateGuideOrderSuccess(tempId: String) {
        showToast("开票成功")
        // A successful order empties the cart and shows the empty state.
        presenter.mProductItems.clear()
        showView(findViewById<LinearLayout>(R.id.ll_empty))
        mAdapter.notifyDataSetChanged()


    }

    override fun onDestroy() {
        super.onDestroy()
        // The scan listener is detached before the presenter is released.
        removeScanListen()
        presenter.onDestroy()

    }

    /**
     * Inner class so it can call the activity's showView and hideView helpers on row views.
     */
    inner class GroupedListAdapter(resId: Int, list: MutableList<ProductItem>) :
        BaseQuickAdapter<ProductItem, BaseViewHolder>(resId, list) {


        override fun convert(helper: BaseViewHolder, item: ProductItem) {

            val name = helper.getView<TextView>(R.id.tv_prd_name)
            val barcode = helper.getView<TextView>(R.id.tv_prd_desc)
            val subTotalStrike = helper.getView<TextView>(R.id.tv_act_sub_total)
            val realPrc = helper.getView<TextView>(R.id.tv_prd_total)
            val realPrice = helper.getView<TextView>(R.id.tv_prd_real_price)
            val orgPrice = helper.getView<TextView>(R.id.tv_prd_origin_price)
            val prdNum = helper.getView<TextView>(R.id.tv_prd_count)
            item.isWholeFullReduced()

            val data = item.product
            name?.text = data?.name
            barcode?.text =data?.barcode
            val origin: Long = data?.sellPrice ?: 0
            val manualPrice = item.manualPrice //手动修改商品价格
            prdNum?.text = item.count.toString()

            // Both subtotals come from the item; the plain subtotal is only shown, struck through,
            // when the real subtotal is lower.
            subTotalStrike?.text = AmountUtils.changeF2Y(item.subTotal)//商品没改价时的原始总价
            realPrc?.text = AmountUtils.changeF2Y(item.realSubTotal)//改价后的商品总价

            val subTotalPrice: String
            val drId: Int

            if (item.realSubTotal < item.subTotal) {
                subTotalStrike?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                showView(subTotalStrike)
            } else hideView(subTotalStrike)


            // manualPrice of -1 or less means no manual price; a manual price equal to the
            // original counts as unmodified. Example: origin 1000, manualPrice 800 shows 800 with
            // the modify icon; manualPrice 1000 shows 1000 with the special icon.
            if (manualPrice > -1 && manualPrice != origin) { //手动修改商品价格

                subTotalPrice = AmountUtils.changeF2Y(manualPrice)
                drId = R.drawable.ic_price_modify
            } else {
                subTotalPrice = AmountUtils.changeF2Y(origin)
                drId = R.drawable.ic_price_special
            }


            realPrice?.text = subTotalPrice
            realPrice?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drId, 0)
            orgPrice?.text = AmountUtils.changeF2Y(origin)



            // The original price is shown struck through only when the effective price is at least
            // 1 and below origin. With origin 1000: manual 800 shows it; manual 0 or 1200, or no
            // manual price, hides it.
            val pFinal: Long = if (manualPrice > -1) manualPrice else origin
            if (pFinal >= 1 && pFinal < origin) {
                orgPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                showView(orgPrice)
            } else hideView(orgPrice)


        }
    }


    /**
     * Out-of-range positions make the lookup throw, which is swallowed and leaves modifyItem null,
     * so the method just returns.
     */
    private fun showModifyProductPriceDialog(position: Int) {
        var modifyItem: ProductItem? = null
        try {
            modifyItem = presenter.mProductItems[position]

        } catch (e: Exception) {
        }
        if (modifyItem == null) return
        val goods = modifyItem.product
        //  是否是联营商品  是否允许改价
        val ext = JsonUtil.parseBase64(goods.goodsExt, GoodsExt::class.java)
        val isJoinManage: Boolean = ext?.isJoinManage ?: false
        val isCashierBargain = modifyItem.product.isCashierBargain == "1"
        // Price changes are allowed for join-managed goods or goods whose isCashierBargain is "1";
        // the dialog is built either way but only shown when allowed.
        val isCanModify = isJoinManage || isCashierBargain


        val origin: Long = goods?.sellPrice ?: 0
        val modifyDialog = ModifyProductPriceDialog(this, origin)
        modifyDialog.setOnPositiveOnClickListener { newPrice, _, _ ->
            presenter.modifyItemPrice(newPrice, position)
        }
        if (isCanModify) {
            showDialog(modifyDialog)
        } else {
            showWarningDialog("该商品不支持改价")
        }
    }

    private fun showModifyProductNameDialog(position: Int) {
        var modifyItem: ProductItem? = null
        try {
            modifyItem = presenter.mProductItems[position]

        } catch (e: Exception) {
        }
        if (modifyItem == null) return
        val product = modifyItem.product
        //  是否是联营商品
        val ext = JsonUtil.parseBase64(product.goodsExt, GoodsExt::class.java)

        // Renaming needs a parsed GoodsExt with isJoinManage set; otherwise a warning is shown and
        // nothing changes.
        if (ext == null || !ext.isJoinManage) {
            showWarningDialog("非联营商品不支改名称")
            return
        }


        val currentName = product?.name ?: ""
        val dialog = ModifyProductNameDialog(this, currentName)
        dialog.setOnNegClickListener { }
        // The new name is applied by the presenter to the item at the tapped position, which then
        // reports back through onModifyItemSuccess.
        dialog.setOnPosClickListener { newName: String ->
            presenter.modifyItemName(
                    newName, position)
        }
        dialog.show()

    }

    /**
     * With the search panel open, back closes it instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (findViewById<EditText>(R.id.sv_et_input).isEnabled) {
            toggleSearView(false)
        } else {
            super.onBackPressed()

        }
    }

    /**
     * Same out-of-range guard as the price and name dialogs; the dialog receives the product and
     * its current count as the starting value.
     */
    private fun showModifyProductCountDialog(position: Int) {
        var modifyItem: ProductItem? = null
        try {
            modifyItem = presenter.mProductItems[position]

        } catch (e: Exception) {
        }
        if (modifyItem == null) return

        val product = modifyItem.product
        val origin = modifyItem.count
        val countDialog = ModifyProductCountDialog(this, product, origin)
        countDialog.setOnNegClickListener { }
        countDialog.setOnPosClickListener { newCount -> presenter.modifyItemCount(newCount, position) }
        countDialog.show()
    }

    /**
     * Detaches the callback first and then drops the resolver, so dispatchKeyEvent finds null and
     * ignores scanner keys.
     */
    private fun removeScanListen() {
        mBarcodeScannerResolver?.removeScanSuccessListener()
        mBarcodeScannerResolver = null

    }

    /**
     * Removes from the shared cart list directly; the empty-state view is shown when the last item
     * goes.
     */
    private fun deleteItem(position: Int) {

        presenter.mProductItems.removeAt(position)
        if (presenter.mProductItems.isEmpty()) showView(findViewById<LinearLayout>(R.id.ll_empty))
        mAdapter.notifyDataSetChanged()

    }

    private fun placeOrder(printerInfo: PrinterInfo) {
        val pList = presenter.mProductItems
        // Items whose realPrice is exactly 0 need explicit confirmation. For example two such
        // items show a dialog naming 2, and the order is only placed if the user confirms.
        val count = pList.count { it.realPrice == 0L }
        if (count > 0) {
            val dialog = MsgDialog(this, "本次开单含有${count}件价格为0元的商品", "请注意", "取消开单", "确认开单")
            dialog.setPositiveClickListener {
                presenter.placeOrder(printerInfo.sn, printerInfo.page)
            }
            showDialog(dialog)
        } else {
            // The printer sn and page setting are passed to the presenter, which reports success
            // through onCreateGuideOrderSuccess.
            presenter.placeOrder(printerInfo.sn, printerInfo.page)
        }
    }


}
