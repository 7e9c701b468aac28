/*
 * Provides a pager title for the MagicIndicator CommonNavigator that stacks a title and a subtitle
 * and recolours them on selection: red with a bold title when selected, black with a normal title
 * when deselected. Views built from XML inflate the layout in onFinishInflate and show empty text,
 * while the three-string constructor inflates at once with the given titles.
 */
package com.galrizo.mobile.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galrizo.mobile.R
import com.galrizo.mobile.utils.noneNullStringValue

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView

class MyMagicIndicatorTextView : LinearLayout, IMeasurablePagerTitleView{

    /*声明对象*/
    private var mTvTitle :TextView? = null
    private var mTvSubTitle :TextView? = null
    private var mTitle: String = ""
    private var mSubTitle: String = ""

    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * onFinishInflate runs only after XML inflation, so a view made with this constructor inflates
     * its layout here, with the titles.
     */
    constructor(context: Context?, title: String?, subTitle: String?) : super(context) {
        // Titles are stored before initView because initView copies them into the text views.
        this.mTitle = title.noneNullStringValue()
        this.mSubTitle = subTitle.noneNullStringValue()
        initView()
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_date_magic_indicator, this, true)
        /*UI*/
        mTvTitle = findViewById<TextView>(R.id.magic_indicator_tv_title).apply {
            text = mTitle
        }
        mTvSubTitle = findViewById<TextView>(R.id.magic_indicator_tv_sub_title).apply {
            text = mSubTitle
        }
    }

    /**
     * Left empty, so colours change only at onSelected and onDeselected, not gradually while the
     * pager scrolls.
     */
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

    }

    override fun onSelected(index: Int, totalCount: Int) {
        mTvTitle?.setTextColor(ContextCompat.getColor(context, R.color.t_red1))
        mTvSubTitle?.setTextColor(ContextCompat.getColor(context, R.color.t_red1))
        mTvTitle?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        mTvTitle?.setTextColor(ContextCompat.getColor(context, R.color.t_black))
        mTvSubTitle?.setTextColor(ContextCompat.getColor(context, R.color.t_black))
        mTvTitle?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    /**
     * Each content edge reports a fixed 100 instead of a position taken from the text views'
     * bounds.
     */
    override fun getContentLeft(): Int {
       return 100
    }

    override fun getContentTop(): Int {
        return 100
    }

    override fun getContentRight(): Int {
        return 100
    }

    override fun getContentBottom(): Int {
        return 100
    }
}
