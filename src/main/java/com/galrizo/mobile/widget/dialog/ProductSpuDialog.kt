/*
 * Shows a centered dialog for picking one SKU of a ProductSpu. The title and mnemonic code come
 * from the spu, and each row of its sku list shows a unit description, a price and the stock.
 * initView keeps the choice in a local selectIndex that starts at 0, so the first SKU is
 * preselected. The adapter's binding, its item click listener and the positive button all share
 * this index. Clicking a row moves the highlight, shows the warning when that SKU's stock is zero
 * or below, and scrolls to the row. Confirming hands the chosen Product to the listener from
 * setPositiveClickListener and dismisses the dialog.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.GoodsExt
import com.galrizo.mobile.bean.Product
import com.galrizo.mobile.bean.ProductSpu
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.visible

class ProductSpuDialog(
    context: Context,
    private val item: ProductSpu
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_product_unit)
        // The views are looked up from the inflated layout, so initView must follow
        // setContentView. The window attributes are applied only after that.
        initView()

        val windowManager = window?.attributes
        windowManager?.gravity = Gravity.CENTER
        // The width is 90% of the screen width, so a 720 px screen gives 648 px.
        val width = ScreenUtils.getScreenWidth(context) * 0.9f
        windowManager?.width = width.toInt()
        windowManager?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = windowManager
    }

    private fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvSku = findViewById<TextView>(R.id.tv_sku)
        val tvWarning = findViewById<TextView>(R.id.tv_warning)

        tvTitle.text = item.name
        tvSku.text = "款号: ${item.mnemonicCode}"
        // The warning starts hidden even though row 0 is preselected, and only a row click updates
        // it.
        tvWarning.visibility = View.GONE

        val list = item.sku
        var selectIndex = 0
        val rvItems = findViewById<RecyclerView>(R.id.rv_items)
        rvItems.layoutManager = LinearLayoutManager(context)
        val adapter = object :
            BaseQuickAdapter<Product, BaseViewHolder>(R.layout.item_select_product_unit, list) {
            override fun convert(holder: BaseViewHolder, item: Product) {
                val clItem = holder.getView<View>(R.id.cl_item)
                val tvUnit = holder.getView<TextView>(R.id.tv_unit)
                val tvPrice = holder.getView<TextView>(R.id.tv_price)
                val tvStock = holder.getView<TextView>(R.id.tv_stock)
                // goodsExt is decoded again on every bind, and its desc() is joined to
                // propertiesName with a space.
                val ext = JsonUtil.parseBase64(item.goodsExt, GoodsExt::class.java)
                tvUnit.text = "${ext?.desc()} ${item.propertiesName}"
                tvPrice.text = AmountUtils.changeF2Y(item.sellPrice)
                val stock = item.stock
                tvStock.text = stock.toString()
                // Stock of zero or below gets t_red_1 and other stock gets t_black. The selection
                // branch below then overrides this colour.
                if (stock <= 0) {
                    tvStock.setTextColor(ContextCompat.getColor(context, R.color.t_red_1))
                } else {
                    tvStock.setTextColor(ContextCompat.getColor(context, R.color.t_black))
                }
                // The selected row gets the highlight background and red text for unit, price and
                // stock. Other rows are reset to white and black because views are recycled, the
                // stock of an out-of-stock SKU staying red.
                if (holder.adapterPosition == selectIndex) {
                    // On the selected row the unit, price and stock are all red, even when the
                    // stock is positive.
                    clItem.setBackgroundResource(R.drawable.shape_select_unit)
                    tvUnit.setTextColor(ContextCompat.getColor(context, R.color.t_red))
                    tvPrice.setTextColor(ContextCompat.getColor(context, R.color.t_red))
                    tvStock.setTextColor(ContextCompat.getColor(context, R.color.t_red))
                } else {
                    clItem.setBackgroundResource(R.color.c_white)
                    tvUnit.setTextColor(ContextCompat.getColor(context, R.color.t_black))
                    tvPrice.setTextColor(ContextCompat.getColor(context, R.color.t_black))
                    // Recycled rows must regain the stock colour rule, so an out-of-stock SKU such
                    // as stock 0 stays t_red_1 off the selection.
                    tvStock.setTextColor(ContextCompat.getColor(context, if (stock <= 0) R.color.t_red_1 else R.color.t_black))
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            selectIndex = position
            // Rebinds every row, so the old row loses the highlight and the clicked row gains it.
            adapter.notifyDataSetChanged()

            // This local item shadows the dialog's ProductSpu and is the clicked SKU. Its stock
            // drives the warning, so stock -2 shows it and stock 3 hides it.
            val item = adapter.data[position]
            tvWarning.visible(item.stock <= 0)

            // 滚动到指定位置
            rvItems.postDelayed({ rvItems.smoothScrollToPosition(position) }, 30)
        }
        rvItems.adapter = adapter

        // Reports list[selectIndex], the Product at the highlighted position, then closes. With no
        // listener set it only closes.
        findViewById<View>(R.id.btn_positive).setOnClickListener {
            if (selectIndex == -1) {
                dismiss()
            } else {
                mPosClickListener?.invoke(list[selectIndex])
                dismiss()
            }
        }
        findViewById<View>(R.id.btn_negative).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Null until setPositiveClickListener is called. Set it before the user can confirm, or the
     * choice is dropped.
     */
    private var mPosClickListener: ((Product) -> Unit)? = null
    fun setPositiveClickListener(click: (Product) -> Unit) {
        mPosClickListener = click
    }

}
