/*
 * Binds InventoryItem records into an indexed list that has section title rows and swipeable
 * content rows. IndexableAdapter drives the create and bind pairs for titles and items. Content
 * binding fills the name, a composed description line and the stock, then passes both text fields
 * through setSpan to color the first match of the current keyword. setHighlightKeyword stores the
 * keyword and rebinds every row. The three click setters store callbacks that rows invoke with
 * their adapter position and item.
 */
package com.galrizo.mobile.widget.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.InventoryItem
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import me.yokeyword.indexablerv.IndexableAdapter

class MyInventoryItemAdapter(context: Context) :
    IndexableAdapter<InventoryItem>() {

    /**
     * Built once from the constructor context and reused for every row inflation.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mOnItemClickListener: ((position: Int, item: InventoryItem) -> Unit)? = null
    private var mOnItemDeleteListener: ((position: Int, item: InventoryItem) -> Unit)? = null
    private var mOnItemSyncListener: ((position: Int, item: InventoryItem) -> Unit)? = null
    /**
     * While empty or only whitespace, setSpan shows plain text.
     */
    private var mHighlightKeyword = ""

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return IndexVH(mInflater.inflate(R.layout.item_inventory_index, parent, false))
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ContentVH(mInflater.inflate(R.layout.item_inventory_confirm_swipe, parent, false))
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String?) {
        (holder as IndexVH).tv.text = indexTitle.noneNullStringValue()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        item: InventoryItem?
    ) {
        (holder as ContentVH).apply {
            // Safe calls let a null item or detail reach noneNullStringValue instead of throwing.
            tvName.text = item?.detail?.name.noneNullStringValue()

            // An optional segment is empty when its field is null or empty, so it drops out of
            // desc. The outer-id segment ends with a space that separates it from the mnemonic
            // segment.
            val outerId = if (TextUtils.isEmpty(item?.detail?.outerIdt)) "" else "货号:${item?.detail?.outerIdt} "
            val mnemonicCode = if (TextUtils.isEmpty(item?.detail?.mnemonicCode)) "" else "助记符:${item?.detail?.mnemonicCode}"
            // Barcode and desc are joined with no separator, then a space, then the optional
            // segments. For example, barcode 123, desc x and no optional fields give the barcode
            // label followed by "123x ".
            val desc = "条码: ${item?.detail?.barcode.noneNullStringValue()}${item?.detail?.desc.noneNullStringValue()} " + outerId + mnemonicCode

            tvDesc.text = desc

            tvStock.text = item?.detail?.stock.getValue().toString()


            // These calls overwrite the plain text set above, so each field finally shows whatever
            // setSpan assigns.
            setSpan(tvName, item?.detail?.name.noneNullStringValue())
            setSpan(tvDesc, desc)

            // adapterPosition is read at click time rather than bind time, so it follows later
            // moves of the row, and it can be RecyclerView.NO_POSITION while the row is being
            // removed. The item is the one captured at this bind.
            itemLayout.setOnClickListener {
                if (item != null) mOnItemClickListener?.invoke(adapterPosition, item)
            }
            tvDelete.setOnClickListener {
                if (item != null) mOnItemDeleteListener?.invoke(adapterPosition, item)
            }
            tvSync.setOnClickListener {
                if (item != null) mOnItemSyncListener?.invoke(adapterPosition, item)
            }

            // A synced item hides both the sync button and the status marker. A null item or
            // detail counts as unsynced, so both stay visible.
            tvSync.visibility = if (item?.detail?.isSync == true) View.GONE else View.VISIBLE
            syncView.visibility = if (item?.detail?.isSync == true) View.GONE else View.VISIBLE
        }
    }


    /**
     * Rebinds all rows, because any row may gain or lose a highlight.
     */
    fun setHighlightKeyword(keyword: String) {
        mHighlightKeyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Only the first occurrence is colored, and matching is case-sensitive. For example, keyword
     * ab in xabyab colors indices 1 to 3, end exclusive. The trim applies only to the emptiness
     * check, so a keyword with surrounding spaces is matched with its spaces.
     */
    private fun setSpan(tv: TextView, str: String) {
        if (mHighlightKeyword.trim().isNotEmpty() && str.contains(
                mHighlightKeyword
            )
        ) {
            val index = str.indexOf(mHighlightKeyword)

            val spannableString = SpannableString(str)
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(tv.context, R.color.t_red)), index, index + mHighlightKeyword.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tv.text = spannableString

        } else {
            tv.text = str
        }
    }

    fun setOnItemClickListener(listener: ((position: Int, item: InventoryItem) -> Unit)) {
        mOnItemClickListener = listener
    }

    fun setOnItemDeleteClickListener(listener: ((position: Int, item: InventoryItem) -> Unit)) {
        mOnItemDeleteListener = listener
    }

    fun setOnItemSyncClickListener(listener: ((position: Int, item: InventoryItem) -> Unit)) {
        mOnItemSyncListener = listener
    }

    private class IndexVH(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById(R.id.tv_index)
    }

    /**
     * Looks up each child view once when the holder is created, so binding repeats no lookups.
     */
    private class ContentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.main_item)
        val focusBgView: View = itemView.findViewById(R.id.focus_view)
        val syncView: View = itemView.findViewById(R.id.sync_status)
        val tvSync: View = itemView.findViewById(R.id.tv_sync)
        val tvName: TextView = itemView.findViewById(R.id.tv_prd_name)
        val tvDesc: TextView = itemView.findViewById(R.id.tv_prd_desc)
        val tvStock: TextView = itemView.findViewById(R.id.tv_stock)
        val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)
    }
}
