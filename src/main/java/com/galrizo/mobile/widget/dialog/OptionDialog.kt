/*
 * Shows a centered single-choice list of strings with a title, highlights one row, and reports
 * that row's index when the user confirms. initView fills the RecyclerView and keeps the choice in
 * a local selectIndex. It starts at the constructor's default, and both the row binding and the
 * positive button capture it. Tapping a row stores that row's position and rebinds every row, so
 * only that row keeps the selected background. The positive button passes the index to the
 * listener from setPositiveClickListener, if one is set, and dismisses; the negative button only
 * dismisses.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.UiUtils

class OptionDialog(context: Context,
                   private val list: List<String>,
                   private val title: String = "请选择",
                   private val default:Int = 0) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_options_choice)
        initView()

        // The window attributes are set after setContentView and initView, while
        // requestWindowFeature still comes before the content.
        val windowManager = window?.attributes
        windowManager?.gravity = Gravity.CENTER

        // On machines that UiUtils reports as C9 or C10, the width is 60% of the screen height
        // instead of 85% of the width. For example, a 1920 px height gives 1152 px.
        val width = if (UiUtils.isC9OrC10Machine(context)) {
            ScreenUtils.getScreenHeight(context) * 0.6f
        } else {
            ScreenUtils.getScreenWidth(context) * 0.85f
        }

        windowManager?.width = width.toInt()
        windowManager?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = windowManager
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = title
        var selectIndex = default
        val rvItems = findViewById<RecyclerView>(R.id.rv_items)
        rvItems.layoutManager = LinearLayoutManager(context)
        rvItems.adapter = object :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_options_choice, list.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: String) {
                val clItem = holder.getView<View>(R.id.cl_item)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val ivStatus = holder.getView<View>(R.id.iv_status)
                tvName.text = item
                // Each row is compared with selectIndex at bind time. Both branches set the
                // background because recycled views keep the previous row's background.
                if (holder.adapterPosition == selectIndex) {
                    ivStatus.visibility = View.GONE
                    clItem.setBackgroundResource(R.drawable.shape_select_unit)
                } else {
                    ivStatus.visibility = View.GONE
                    clItem.setBackgroundResource(R.drawable.selector_white_alpha_5555)
                }
                clItem.setOnClickListener {
                    // The position is read when the row is tapped, not when it was bound.
                    // notifyDataSetChanged then rebinds all rows to move the highlight.
                    selectIndex = holder.adapterPosition
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<View>(R.id.btn_positive).setOnClickListener {
            if (selectIndex == -1) {
                dismiss()
            } else {
                mPosClickListener?.invoke(selectIndex)
                dismiss()
            }
        }
        findViewById<View>(R.id.btn_negative).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Stays null until setPositiveClickListener is called. Until then the positive button invokes
     * nothing and only dismisses.
     */
    private var mPosClickListener: ((Int) -> Unit)? = null
    fun setPositiveClickListener(click: (Int) -> Unit) {
        mPosClickListener = click
    }
}
