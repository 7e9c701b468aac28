/*
 * Shows two ranked tables, one of goods and one of stores, in a single list, each table with a
 * header whose two column titles can be tapped to sort. Callers pass goods lists to
 * updateProductItem and updateStoreItem. Each call rebuilds its own section (a header, then rows
 * or one empty placeholder), and the adapter joins the product section and then the store section
 * into its data. The type ordinal of each row chooses the provider that binds it. Header taps go
 * from a provider through onHeadClick to the one listener set by addListener.
 */
package com.galrizo.mobile.ui.home.data.center

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.toAmount

class DataCenterKit {

    /**
     * One list row. index is the 0-based position within its section and is shown as index + 1.
     * Headers use -1. orderByAsc and sortType are only read by the header providers.
     */
    data class DataKit(
        val type: Type,
        val data: Goods? = null,
        val index: Int = 0,
        val orderByAsc: Boolean = false,
        val sortType: Int = 0 //1:按第一列排序 其他:按第二列排序
    ) {
        /**
         * The ordinal is the view type id, used both by getItemType and by each provider's
         * itemViewType, so the two stay matched.
         */
        enum class Type {
            P_HEAD,
            S_HEAD,
            P_ITEM,
            S_ITEM,
            EMPTY
        }
    }

    class ProviderMultiAdapter() : BaseProviderMultiAdapter<DataKit>() {

        /**
         * The sections are kept apart so that updating one leaves the other's last rows in place.
         */
        private val mProductList = mutableListOf<DataKit>()
        private val mStoreList = mutableListOf<DataKit>()

        /**
         * Holds a single callback, and addListener replaces any earlier one. While it is null,
         * header taps do nothing.
         */
        private var mListener: ((headId: Int, orderByAsc: Boolean, sortType: Int) -> Unit)? = null

        constructor(data: MutableList<DataKit>) : this() {
            this.data = data
            //设置 Provider
            addItemProvider(ProductHeaderItemProvider())
            addItemProvider(ProductItemItemProvider())
            addItemProvider(StoreHeaderItemProvider())
            addItemProvider(StoreItemItemProvider())
            addItemProvider(EmptyItemProvider())
        }

        fun addListener(listener: (headId: Int, orderByAsc: Boolean, sortType: Int) -> Unit) {
            mListener = listener
        }

        /**
         * 表头点击事件处理
         * @param headId 表头id
         */
        fun onHeadClick(headId: Int, orderByAsc: Boolean, sortType: Int) {
            mListener?.invoke(headId, orderByAsc, sortType)
        }

        /**
         * For example, an S_ITEM row returns 3, which selects StoreItemItemProvider.
         */
        override fun getItemType(data: List<DataKit>, position: Int): Int {
            //根据数据返回viewType,用于判断需要用哪个 Provider 处理
            return data[position].type.ordinal
        }

        /**
         * For example, three goods give P_HEAD (index -1) followed by P_ITEM rows with index 0, 1
         * and 2. An empty list gives P_HEAD followed by EMPTY, so the header stays visible.
         */
        fun updateProductItem(orderByAsc: Boolean, sortType: Int, list: List<Goods>) {
            mProductList.clear()
            mProductList.add(DataKit(DataKit.Type.P_HEAD, orderByAsc = orderByAsc, sortType = sortType, index = -1))
            val tempList = list.mapIndexed { index, goods -> DataKit(DataKit.Type.P_ITEM, goods, index) }.toMutableList()
            if (tempList.size > 0) {
                mProductList.addAll(tempList)
            } else {
                mProductList.add(DataKit(DataKit.Type.EMPTY))
            }
            updateItems()
        }

        /**
         * Works the same way as updateProductItem but builds the store section with S_HEAD and
         * S_ITEM rows.
         */
        fun updateStoreItem(orderByAsc: Boolean, sortType: Int, list: List<Goods>) {
            mStoreList.clear()
            mStoreList.add(DataKit(DataKit.Type.S_HEAD, orderByAsc = orderByAsc, sortType = sortType, index = -1))
            val tempList = list.mapIndexed { index, goods -> DataKit(DataKit.Type.S_ITEM, goods, index) }.toMutableList()
            if (tempList.size > 0) {
                mStoreList.addAll(tempList)
            } else {
                mStoreList.add(DataKit(DataKit.Type.EMPTY))
            }
            updateItems()
        }

        /**
         * Products always sit above stores, whatever order the updates come in. Until the first
         * store update, only the product section is shown. Every rebuild rebinds the whole list.
         */
        private fun updateItems() {
            data.clear()
            data.addAll(mProductList)
            data.addAll(mStoreList)
            notifyDataSetChanged()
        }
    }

    /**
     * When sortType is 1, the direction arrow goes on the first column title. Any other value puts
     * it on the second. The column that is not sorted gets the neutral icon.
     */
    class ProductHeaderItemProvider : BaseItemProvider<DataKit>() {
        override val itemViewType: Int = DataKit.Type.P_HEAD.ordinal
        override val layoutId = R.layout.multi_item_product_head

        /**
         * Only ids registered here reach onChildClick.
         */
        init {
            addChildClickViewIds(
                R.id.rank_title_pro,
                R.id.rank_title_store, R.id.rank_arrow_right
            )
        }

        override fun convert(helper: BaseViewHolder, data: DataKit) {
            val tvByProduct = helper.getView<TextView>(R.id.rank_title_pro)
            val tvByStore = helper.getView<TextView>(R.id.rank_title_store)
            // The arrow follows orderByAsc: ascending shows ic_sort_asc and descending shows
            // ic_sort_dsc.
            val rank_arrow = if (data.orderByAsc) R.drawable.ic_sort_asc else R.drawable.ic_sort_dsc
            if (data.sortType == 1) {
                tvByProduct.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rank_arrow, 0)
                tvByStore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_normal, 0)
            } else {
                tvByProduct.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_normal, 0)
                tvByStore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rank_arrow, 0)
            }
        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: DataKit, position: Int) {
            super.onChildClick(helper, view, data, position)
            // Only rank_title_pro maps to 1. Both rank_title_store and rank_arrow_right map to 2.
            val sortType = if (view.id == R.id.rank_title_pro) 1 else 2
            (getAdapter() as ProviderMultiAdapter).onHeadClick(view.id, data.orderByAsc, sortType)
        }
    }

    class ProductItemItemProvider : BaseItemProvider<DataKit>() {
        override val itemViewType: Int = DataKit.Type.P_ITEM.ordinal
        override val layoutId = R.layout.item_rank_product
        /**
         * Binds one product row. The title falls back to "-", and the subtitle joins
         * properties_name and outer_idt.
         */
        override fun convert(helper: BaseViewHolder, data: DataKit) {
            val goods = data.data
            // The rank is 1-based, so index 0 is displayed as "1".
            helper.setText(R.id.tv_rank, (data.index + 1).toString())
            helper.setText(R.id.tv_title, noneNullStringValue(goods?.goods_name, "-"))
            helper.setText(R.id.tv_h2_sub, "${noneNullStringValue(goods?.properties_name)} | 货号:${noneNullStringValue(goods?.outer_idt)}")
            // rank_title_pro and rank_title_store are reused here as the count and payment cells,
            // lined up under the header's two sortable columns.
            helper.setText(R.id.rank_title_pro, goods?.let { getValue(it.num) }.toString())
            helper.setText(R.id.rank_title_store, goods?.let { toAmount(it.total_payment) })
        }
    }

    /**
     * Uses the same arrow logic as the product header. tv_h3_store is the first column (sortType
     * 1) and tv_h4_store is the second.
     */
    class StoreHeaderItemProvider : BaseItemProvider<DataKit>() {
        override val itemViewType: Int = DataKit.Type.S_HEAD.ordinal
        override val layoutId = R.layout.multi_item_store_head

        init {
            addChildClickViewIds(
                R.id.tv_h3_store,
                R.id.tv_h4_store
            )
        }

        override fun convert(
            helper: BaseViewHolder,
            data: DataKit
        ) {
            val tvByProduct: TextView = helper.getView(R.id.tv_h3_store)
            val tvByStore: TextView = helper.getView(R.id.tv_h4_store)
            val rank_arrow = if (data.orderByAsc) R.drawable.ic_sort_asc else R.drawable.ic_sort_dsc
            if (data.sortType == 1) {
                tvByProduct.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rank_arrow, 0)
                tvByStore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_normal, 0)
            } else {
                tvByProduct.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_normal, 0)
                tvByStore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rank_arrow, 0)
            }
        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: DataKit, position: Int) {
            super.onChildClick(helper, view, data, position)
            // Any registered view other than tv_h3_store maps to sortType 2.
            val sortType = if (view.id == R.id.tv_h3_store) 1 else 2
            (getAdapter() as ProviderMultiAdapter).onHeadClick(view.id, data.orderByAsc, sortType)
        }
    }

    class StoreItemItemProvider : BaseItemProvider<DataKit>() {
        override val itemViewType: Int = DataKit.Type.S_ITEM.ordinal
        override val layoutId = R.layout.item_rank_store
        override fun convert(
            helper: BaseViewHolder,
            data: DataKit
        ) {
            // Binds a store row the same way as a product row, with store_name as the title and no
            // subtitle.
            val goods = data.data
            helper.setText(R.id.tv_rank, (data.index + 1).toString())
            helper.setText(R.id.tv_title, noneNullStringValue(goods?.store_name, "-"))
            helper.setText(R.id.rank_title_pro, goods?.let { getValue(it.num) }.toString())
            helper.setText(R.id.rank_title_store, goods?.let { toAmount(it.total_payment) })
        }
    }

    /**
     * Shows the static empty layout for a section with no rows, so there is nothing to bind.
     */
    class EmptyItemProvider : BaseItemProvider<DataKit>() {
        override val itemViewType: Int = DataKit.Type.EMPTY.ordinal
        override val layoutId = R.layout.layout_empty_data
        override fun convert(
            helper: BaseViewHolder,
            data: DataKit
        ) {
        }
    }
}
