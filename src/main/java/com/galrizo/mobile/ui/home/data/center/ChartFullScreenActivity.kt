/*
 * Shows sales records, passed in as a JSON string, as a full-screen line chart. startPage puts the
 * JSON into the launch intent. onCreate inflates the layout and calls initView, which wires the
 * back button, styles the chart, parses the JSON into ChartSaleData and hands it to setChartData.
 * setChartData sorts the records by time, turns each into an Entry whose x is its list position,
 * and keeps the record on the entry so the x-axis formatter can read its time back. The chart is
 * styled before data is assigned, and assigning data starts the animation.
 */
package com.galrizo.mobile.ui.home.data.center

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.ChartSaleData
import com.galrizo.mobile.mvp.BaseAppPresenter
import com.galrizo.mobile.mvp.BaseAppView
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.widget.XYMarkerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import kotlinx.android.synthetic.main.activity_chart_full_screen.*


class ChartFullScreenActivity :
    BaseActivity<BaseAppView, BaseAppPresenter>() {
    override fun createPresenter(): BaseAppPresenter {
        return BaseAppPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_full_screen)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
        // Styling runs first so that axes, legend and marker are set before setChartData assigns
        // data and animates.
        initLineChart()
        // With no JSON extra there is nothing to plot, so the activity closes right after styling
        // the chart.
        if (intent.hasExtra(ARG_JSON_DATA)){
            val json = intent.getStringExtra(ARG_JSON_DATA)
            setChartData(JsonUtil.parseListByFastJson(json, ChartSaleData::class.java))
        } else {
            finish()
        }
    }

    private fun initLineChart() {
        chart.setDrawGridBackground(false)
        chart.setDrawBorders(true)
        chart.setBorderColor(ContextCompat.getColor(this, R.color.c_gray2))
        chart.setBorderWidth(0.5f)
        chart.setDragEnabled(true)
        chart.setTouchEnabled(true)
        chart.setScaleEnabled(true)
        chart.setDoubleTapToZoomEnabled(false)
        chart.setBackgroundResource(R.color.c_white)
        //无描述
        val description = chart.description
        description.isEnabled = false
        chart.axisRight.isEnabled = false
        val leftAxis = chart.axisLeft
        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawZeroLine(true)
        // The y-axis starts at zero, so amounts that fall back to 0 below sit on the baseline;
        // granularity keeps y-labels at least 200 apart.
        leftAxis.axisMinimum = 0f
        leftAxis.granularity = 200f
        leftAxis.setDrawGridLines(false)
        val legend = chart.legend //比例块
        // With the legend disabled, the legend settings below have no visible effect unless it is
        // enabled again.
        legend.isEnabled = false
        legend.form = Legend.LegendForm.LINE //设置比例块为线
        legend.textSize = 12f
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)

        // The marker is attached to the chart and is drawn for a highlighted entry.
        val mv = XYMarkerView(this)
        mv.setChartView(chart)
        chart.marker = mv

    }

    private fun setChartData(datas: MutableList<ChartSaleData>) {

        // Sorting in place puts the records in time order, so list index order matches time order;
        // lists of zero or one record are left as they are.
        if (datas.size > 1) {
            datas.sortBy {
                it.time
            }
        }

        // The x value is the position, not the time, so points are evenly spaced whatever the time
        // gaps. For example, times 300, 50, 100 sort to 50, 100, 300 at x 0, 1, 2.
        val values = datas.mapIndexed { index, it ->
            val value = try {
                // If converting the payment throws any exception, that point is plotted at 0.
                it.total_payment.toAmount().toFloat()
            } catch (e: Exception) {
                0.0f
            }
            // The source record is stored on the entry for the x-axis formatter to read back.
            Entry(index.toFloat(), value).apply { data = it }
        }

        val xAxis = chart.xAxis
        xAxis.setDrawAxisLine(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.axisMinimum = 0f
        // A granularity of 1 keeps x-labels on whole indexes, so each label maps to exactly one
        // entry.
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // X values are the list indexes set below, so toInt() maps a label position back
                // to its entry; the entry's data holds the ChartSaleData. Time is in seconds, so
                // ×1000 gives milliseconds, and "dd" shows only the day of month. Values beside the
                // points (a one-point range is widened to -1..1) get no label.
                val data = values.getOrNull(value.toInt()) ?: return ""
                val saleData = data.data as ChartSaleData
                return DateUtils.getFormatTime(saleData.time * 1000, "dd")
            }
        }

        val set1: LineDataSet = LineDataSet(values,"data")
        set1.setDrawCircles(false)
        set1.setColor(ContextCompat.getColor(this, R.color.c_red2))
        set1.setCircleColor(R.color.c_white)
        set1.lineWidth = 2f
        set1.circleRadius = 3f
        set1.setDrawCircleHole(true)
        set1.valueTextSize = 10f
        // Values are not drawn beside points, so the marker is the only place amounts show.
        set1.setDrawValues(false)
        set1.setDrawFilled(false)
        set1.formLineWidth = 2f
        set1.formSize = 15.0f
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        set1.highLightColor = ContextCompat.getColor(this, R.color.c_red2)

        val data = LineData(set1)
        chart.data = data

        // Charts with more than seven points animate for longer: 2500 ms on x and 2000 ms on y,
        // against 1200 ms and 1500 ms otherwise.
        if (values.size > 7){
            chart.animateXY(2500, 2000, Easing.Linear)
        } else {
            chart.animateXY(1200, 1500, Easing.Linear)
        }
    }

    companion object {

        private const val ARG_JSON_DATA = "ARG_JSON_DATA"

        fun startPage(context: Context, json: String) {
            val intent = Intent(context, ChartFullScreenActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ARG_JSON_DATA, json)
            context.startActivity(intent)
        }

    }
}
