package com.galrizo.mobile.widget

import android.content.Context
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.ChartSaleData
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.DateUtils
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

/**
 * Chart marker showing the highlighted point's day and amount; the entry's data is its ChartSaleData.
 */
class XYMarkerView(context: Context) : MarkerView(context, R.layout.layout_marker_view) {

    private val tvContent: TextView = findViewById(R.id.tv_content)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        (e?.data as? ChartSaleData)?.let {
            // time is in seconds
            tvContent.text = "${DateUtils.getFormatTime(it.time * 1000, "yyyy-MM-dd")}\n￥${AmountUtils.changeF2Y(it.total_payment)}"
        }
        super.refreshContent(e, highlight)
    }
}
