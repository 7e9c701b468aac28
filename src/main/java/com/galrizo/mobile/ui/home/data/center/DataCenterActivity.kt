/*
 * Shows a sales dashboard screen. It reads point-of-sale connection info from a JSON extra, hands
 * the host, cookie and token to MainDataPresenter, then asks it for header data and renders what
 * the presenter calls back with. The callbacks fill the summary figures, the product and store
 * ranking list through DataCenterKit.ProviderMultiAdapter, and a sales line chart. Chart data is
 * sorted by time, plotted by index and kept in mChartDataList, so a long press or double tap can
 * open ChartFullScreenActivity with it. Range radio buttons, sort taps in the ranking list and
 * pull to refresh send new presenter queries, and hideLoading ends the refresh spinner.
 */
package com.galrizo.mobile.ui.home.data.center

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.ChartSaleData
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.mvp.presenter.MainDataPresenter
import com.galrizo.mobile.mvp.view.MainDataView
import com.galrizo.mobile.ui.home.data.DataTodayActivity
import com.galrizo.mobile.ui.home.data.DateDataActivity
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.AnimatorUtil
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.widget.XYMarkerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.jakewharton.rxbinding3.view.clicks
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.concurrent.TimeUnit

/**
数据中心
 */

class DataCenterActivity : BaseActivity<MainDataView, MainDataPresenter>(), MainDataView {



    private var mProductAmountSortByAsc = false // 商品销售额排序方式(desc 或者asc)
    private var mProductCountSortByAsc = false  // 商品销量排序方式(desc 或者asc)
    private var mStoreAmountSortByAsc = false  // 门店销售额排序方式(desc 或者asc)
    private var mStoreCountSortByAsc = false     // 门店销量排序方式(desc 或者asc)

    /**
     * Created in initView. It stays null before that, so the ranking callbacks do nothing through
     * the safe calls if they arrive early.
     */
    private var mAdapter : DataCenterKit.ProviderMultiAdapter?=null

    /**
     * The extra key is shared by startPage and onCreate, so both must use ARG_JSON for the screen
     * to open.
     */
    companion object {
        private const val ARG_JSON = "arg_json"

        //启动页面
        fun startPage(context: Context, json: String) {
            val intent = Intent(context, DataCenterActivity::class.java)
            intent.putExtra(ARG_JSON, json)
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as the
            // application context without startActivity failing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    override fun createPresenter(): MainDataPresenter {
        return MainDataPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_home)
        // Without the extra the screen can show nothing, so it toasts and closes before any view
        // or presenter setup runs.
        if (!intent.hasExtra(ARG_JSON)) {
            showToast("缺少参数")
            finish()
            return
        }
        // hasExtra was checked above. A string that JsonUtil cannot turn into PosInfo still yields
        // null and is handled next.
        val posInfo = JsonUtil.parse(intent.getStringExtra(ARG_JSON), PosInfo::class.java)
        if(posInfo==null){
            showToast("Json解析失败")
            finish()
            return
        }

        // The presenter must be initialised before initView, because initView ends by calling
        // presenter.queryHeaderData, which needs the host and credentials.
        presenter.init(posInfo.jxcHost, posInfo.cookie,posInfo.token)
        initView(posInfo)

    }

    private fun initView(posInfo: PosInfo) {

        findViewById<View>(R.id.back).setOnClickListener { finish() }

        // throttleFirst lets only the first tap in each 2-second window through, so rapid taps do
        // not restart the hint animation repeatedly.
        findViewById<TextView>(R.id.tv_header).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            showQuestionHintPop()
        }

        initLineChart()

        // The initial label shows the 7-day range, the same text the rb_7 branch writes below.
        findViewById<TextView>(R.id.tv_date).text = DateUtils.getFormatTime(DateUtils.getWeekAgoTime(), "yyyy-MM-dd") + " 至 " + DateUtils.getFormatTime(
            DateUtils.getYesterdayEndLong(),
            "yyyy-MM-dd"
        )
        // Each range choice rewrites the date label and asks for line data. Code 1 is for rb_7 and
        // 2 for rb_30. The answer arrives later in onQueryLineData.
        findViewById<RadioGroup>(R.id.rg_chart).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_7 -> {
                    findViewById<TextView>(R.id.tv_date).text = DateUtils.getFormatTime(DateUtils.getWeekAgoTime(), "yyyy-MM-dd") + " 至 " + DateUtils.getFormatTime(
                        DateUtils.getYesterdayEndLong(),
                        "yyyy-MM-dd"
                    )
                    presenter.queryLineChartData(1)
                }
                R.id.rb_30 -> {
                    presenter.queryLineChartData(2)
                    findViewById<TextView>(R.id.tv_date).text = DateUtils.getFormatTime(DateUtils.getMonthAgoTime(), "yyyy-MM-dd") + " 至 " + DateUtils.getFormatTime(
                        DateUtils.getYesterdayEndLong(),
                        "yyyy-MM-dd"
                    )
                }
            }
        }

        findViewById<View>(R.id.today_arrow_right).setOnClickListener { DataTodayActivity.startPage(this, posInfo.jxcHost, posInfo.token, posInfo.cookie) }

        findViewById<RecyclerView>(R.id.rv_multi).layoutManager = LinearLayoutManager(this)
        mAdapter = DataCenterKit.ProviderMultiAdapter(arrayListOf())
        findViewById<RecyclerView>(R.id.rv_multi).adapter = mAdapter
        // The adapter reports which view was tapped, its current desc flag and a sort type. For
        // the sort headers, the negated desc flag is sent as the first query argument, so each tap
        // asks for the opposite order. The result comes back through onQueryProductRank or
        // onQueryStoreRank.
        mAdapter?.addListener { viewId, desc, sortType ->
            when (viewId) {
                R.id.rank_arrow_right -> {
                    DateDataActivity.startPage(this, posInfo.jxcHost, posInfo.token, posInfo.cookie)
                }
                R.id.rank_title_pro, R.id.rank_title_store -> {
                    presenter.queryProductRank(!desc, sortType)
                }
                R.id.tv_h3_store, R.id.tv_h4_store -> {
                    presenter.queryStoreRank(!desc, sortType)
                }
            }
        }
        // This first header query runs once at setup. Pull to refresh repeats only this call, not
        // the chart or ranking queries.
        presenter.queryHeaderData()
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { presenter.queryHeaderData() }
    }

    /**
     * The presenter's hideLoading also ends the pull-to-refresh animation, so the spinner stops
     * whether or not the load succeeded.
     */
    override fun hideLoading() {
        super.hideLoading()
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    override fun onQueryProductRank(orderByAsc: Boolean, sortType:Int,list: List<Goods>) {
        // Only the first ten goods are kept. For example, 25 items become 10 and 4 items stay 4.
        // The store ranking below is passed through untrimmed.
        mAdapter?.updateProductItem(orderByAsc,sortType,list.filterIndexed { index, _ -> index<10 }.toMutableList())
    }

    override fun onQueryStoreRank(orderByAsc: Boolean,sortType:Int, list: List<Goods>) {
        mAdapter?.updateStoreItem(orderByAsc,sortType,list)
    }

    override fun setViewSummarize(amount: Long, count: Int, stock: Int) {
        findViewById<TextView>(R.id.tv_sale_amount).text = AmountUtils.changeF2Y(amount)
        findViewById<TextView>(R.id.tv_sale_count).text = count.toString()
        findViewById<TextView>(R.id.tv_stock_left).text = stock.toString()
    }

    /**
     * setChartData runs first and sorts the list in place when it has more than one item, so the
     * copy kept for full screen is already in time order.
     */
    override fun onQueryLineData(list: List<ChartSaleData>) {
        setChartData(list)
        mChartDataList.clear()
        mChartDataList.addAll(list)
    }


    //显示问号👋弹窗
    private fun showQuestionHintPop() {
        // The description view is shown and then hidden after 3000 ms by a delayed post on the
        // same view.
        AnimatorUtil.showView(findViewById<TextView>(R.id.tv_desc))
        findViewById<TextView>(R.id.tv_desc).postDelayed({ AnimatorUtil.hideView(findViewById<TextView>(R.id.tv_desc)) }, 3000)
    }


    private fun initLineChart() {
        //折线统计图标 相关的代码
        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)
        findViewById<LineChart>(R.id.chart).setDrawBorders(true)
        findViewById<LineChart>(R.id.chart).setBorderColor(ContextCompat.getColor(this,R.color.c_gray2))
        findViewById<LineChart>(R.id.chart).setBorderWidth(0.5f)
        findViewById<LineChart>(R.id.chart).isDragEnabled = true
        findViewById<LineChart>(R.id.chart).setTouchEnabled(true)
        //可缩放
        findViewById<LineChart>(R.id.chart).setScaleEnabled(true)
        // With double-tap zoom off, a double tap does not zoom. It reaches onChartDoubleTapped,
        // which opens the full-screen chart.
        findViewById<LineChart>(R.id.chart).setDoubleTapToZoomEnabled(false)
        findViewById<LineChart>(R.id.chart).onChartGestureListener=object : OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {}
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {}
            // Long press and double tap both serialise mChartDataList, so the full-screen page
            // gets whatever list the last onQueryLineData stored.
            override fun onChartLongPressed(me: MotionEvent?) {
                LogUtils.e("------onChartLongPressed----")
                ChartFullScreenActivity.startPage(this@DataCenterActivity,JsonUtil.toJson(mChartDataList))
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
                LogUtils.e("------onChartDoubleTapped----")
                ChartFullScreenActivity.startPage(this@DataCenterActivity,JsonUtil.toJson(mChartDataList))
            }

            override fun onChartSingleTapped(me: MotionEvent?) {}
            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {}
            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
                LogUtils.e("------onChartScale----")
            }
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {}
        }

        findViewById<LineChart>(R.id.chart).setBackgroundResource(R.color.c_white)
        // no description text
        findViewById<LineChart>(R.id.chart).getDescription().setEnabled(false)

        findViewById<LineChart>(R.id.chart).axisRight.setEnabled(false)

        // The left axis is fixed at 0 to 300000 with steps of 5000, whatever values the data
        // holds. Only the left axis is drawn, since the right one is disabled above.
        val leftAxis = findViewById<LineChart>(R.id.chart).axisLeft
        leftAxis.setDrawZeroLine(true)
        leftAxis.setDrawAxisLine(false)
        leftAxis.axisMinimum =0f
        leftAxis.axisMaximum =300000f
        leftAxis.granularity = 5000f
        leftAxis.setDrawGridLines(false)

        val l = findViewById<LineChart>(R.id.chart).legend
        l.isEnabled = false
        l.form = Legend.LegendForm.LINE
        l.textSize = 12f
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)

        // The marker appears on a highlighted point and can read the ChartSaleData stored in each
        // entry's data.
        val mv = XYMarkerView(this)
        mv.setChartView(findViewById<LineChart>(R.id.chart)) // For bounds control
        findViewById<LineChart>(R.id.chart).marker = mv

    }

    /**
     * Builds one entry per item with the x value set to its position after sorting. For example,
     * times [300, 100, 200] become [100, 200, 300] at x 0, 1 and 2. The method then replaces the
     * chart data and starts an animation.
     */
    private fun setChartData(dataList: List<ChartSaleData>) {
        if (dataList.size > 1) {
            // 根据每个item 的 time 进行排序(原列表内排序)
            (dataList as MutableList<ChartSaleData>).sortBy { it.time }
        }
        val values = ArrayList<Entry>(dataList.size)
        dataList.forEachIndexed { index, item ->
            val result = try {
                // If an amount cannot be converted, the point is plotted at 0 instead of being
                // dropped, which keeps every x index aligned with its item in dataList.
                item.total_payment.toAmount().toFloat()
            } catch (e: Exception) {
                0f
            }
            val entry = Entry(index.toFloat(), result)
            // The source item is attached so the axis formatter can read its time.
            entry.data = item
            values.add(entry)
        }

        val xAxis = findViewById<LineChart>(R.id.chart).xAxis
        xAxis.setDrawAxisLine(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Starting at 0 with granularity 1 keeps axis labels on the whole indexes that the
        // formatter can look up.
        xAxis.axisMinimum = 0f
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter=object :ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                // Looks up the entry by the x value; granularity 1 keeps labels on whole indexes.
                // Values beside the points (a one-point range is widened to -1..1) get no label.
                val item=values.getOrNull(value.toInt()) ?: return ""
                // The item's time is multiplied by 1000 before formatting, and the pattern dd
                // labels each point with its day of the month only.
                val saleData = item.data as ChartSaleData
                return DateUtils.getFormatTime(saleData.time * 1000,"dd")
            }
        }

        // create a dataset and give it a type
        val set1 = LineDataSet(values, "data")
        set1.setDrawCircles(false)
        set1.color = ContextCompat.getColor(this,R.color.c_red2)
        set1.setCircleColor(R.color.c_white)
        set1.lineWidth = 2f
        set1.circleRadius = 3f
        set1.setDrawCircleHole(true)
        set1.valueTextSize = 10f
        set1.setDrawValues(false)
        set1.setDrawFilled(false)
        set1.formLineWidth = 2f
        set1.formSize = 15f
        // HORIZONTAL_BEZIER draws a smoothed curve through the points instead of straight
        // segments.
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        //设置高亮
        set1.highLightColor =ContextCompat.getColor(this,R.color.c_red2)

        // create a data object with the datasets
        val data = LineData(set1)
        // set data
        findViewById<LineChart>(R.id.chart).data = data
        // A chart with more than seven points animates more slowly, taking 2500 ms on x and 2000
        // ms on y. Seven or fewer take 1200 ms and 1500 ms.
        if (values.size > 7) {
            // redraw
            findViewById<LineChart>(R.id.chart).animateXY(2500, 2000, Easing.Linear)
        } else {
            // redraw
            findViewById<LineChart>(R.id.chart).animateXY(1200, 1500, Easing.Linear)
        }

    }
    /**
     * Holds the last line-chart list received, in time order, for the full-screen page. It is
     * empty until the first onQueryLineData, so a long press before then sends an empty list.
     */
    private val mChartDataList= arrayListOf<ChartSaleData>()

}
