/*
 * Runs a stock-count screen: products are found with a keyboard-style barcode scanner, the zv
 * camera view or the toolbar search, and each match is added to a list kept by
 * RecordTaskPresenter. The activity forwards user actions to the presenter and redraws in its
 * RecordTaskView callbacks, such as onItemListChanged, onSearchSuccess and the upload callbacks,
 * so the list shown is whatever the presenter last reported. isScanMode links the menu toggle,
 * lifecycle methods and camera, and openVoice gates spoken feedback. Setup happens in onCreate
 * through initSome, and onDestroy releases the scanner, camera view, sound pool and presenter.
 */
package com.galrizo.mobile.ui.home.record

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.Product
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.bean.RecordSubmitInfo
import com.galrizo.mobile.mvp.presenter.RecordTaskPresenter
import com.galrizo.mobile.mvp.view.RecordTaskView
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.RecordPusher
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.translationY
import com.galrizo.mobile.utils.barcode.BarcodeScannerResolver
import com.galrizo.mobile.utils.barcode.isBarcodeKeyEvent
import com.galrizo.mobile.widget.SwipeItemLayout
import com.galrizo.mobile.widget.dialog.ModifyStockDialog
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.galrizo.mobile.widget.dialog.MsgInputDialog
import com.galrizo.tts.BaiduTtsUtils
import com.galrizo.tts.voice.VoicePlay
import kotlinx.android.synthetic.main.activity_record_product.*
import java.lang.reflect.Method

/**
 * Also acts as the QRCodeView.Delegate of zv, so camera results and camera errors come back
 * through onScanQRCodeSuccess and onScanQRCodeOpenCameraError.
 */
class RecordTaskActivity : BaseActivity<RecordTaskView, RecordTaskPresenter>(), RecordTaskView,
    QRCodeView.Delegate {

    /**
     * True while the camera panel is meant to be showing. Only toggleScanMode flips it, and onStop
     * and onResume read it to stop or restart the camera.
     */
    private var isScanMode = false
    private var mAdapter: BaseQuickAdapter<RecordItem, BaseViewHolder>? = null

    /**
     * Holds the product hits shown in rv_search. Tapping a hit opens the quantity dialog for that
     * product.
     */
    private var mSearchAdapter: BaseQuickAdapter<Product, BaseViewHolder>? = null
    private var mSoundPool: SoundPool? = null
    /**
     * Sound id returned by SoundPool.load in initSoundPool, played as the beep after each camera
     * scan.
     */
    private var mSoundId = 0
    private var mBarcodeScannerResolver: BarcodeScannerResolver? = null
    /**
     * Starts off, is flipped by the menu_voice item, and gates both playSumVoice and the spoken
     * prompt on a failed barcode lookup.
     */
    private var openVoice: Boolean = false

    /**
     * Assigned in onCreateOptionsMenu. onClickBack and closeSearchView read it, so the options
     * menu must have been created before either runs.
     */
    private lateinit var searchView: SearchView
    /**
     * Latest query text, updated on every keystroke. It is used both for presenter searches and
     * for the red highlight in setSpan.
     */
    private var mSearchText = ""

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this page from a Context that is not an
         * Activity, such as the application context.
         */
        fun startPage(context: Context) {
            context.startActivity(Intent(context, RecordTaskActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    override fun createPresenter(): RecordTaskPresenter = RecordTaskPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_product)

        // RecordPusher is initialised only after the views, scanner and presenter task have been
        // set up in initSome.
        initSome()
        RecordPusher.init(this)
    }

    /**
     * initView runs first so that mAdapter and btn_submit exist before presenter callbacks such as
     * onItemListChanged arrive. The sound pool and scanner listener are ready before the first
     * scan, and presenter.init gets the application and posInfo before initRecordTask starts the
     * task.
     */
    private fun initSome() {
        initView()

        initSoundPool()
        startScanListen()

        BaiduTtsUtils.initTTS(this)
        presenter.init(application, posInfo)
        presenter.initRecordTask()
    }

    /**
     * When the presenter cannot write the new task, a warning is shown, and its callback closes
     * the screen.
     */
    override fun onCreateNewTaskFailed() {
        super.onCreateNewTaskFailed()
        showWarningDialog("写入数据库失败") {
            finish()
        }
    }

    private fun initSearchRV() {
        rv_search.layoutManager = LinearLayoutManager(this)
        mSearchAdapter =
            object : BaseQuickAdapter<Product, BaseViewHolder>(R.layout.item_rv_search) {
                // Colours the first occurrence of mSearchText red, case-sensitively. Example: for
                // the query "69" and the string "[KL] 6901234", indexOf gives 5, so characters 5
                // to 6 are red. A blank query or no match sets the plain string.
                private fun setSpan(tv: TextView?, str: String) {
                    val searchTxt = mSearchText

                    if (searchTxt.trim().isNotEmpty()) {
                        if (str.contains(searchTxt)) {
                            val index = str.indexOf(searchTxt)
                            val end = index + searchTxt.length
                            val span = SpannableString(str)
                            span.setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        applicationContext,
                                        R.color.t_red
                                    )
                                ), index, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            tv?.text = span
                            return
                        }
                    }
                    tv?.text = str
                }

                // Each line shows the name, the properties with the unit in brackets, and the
                // price converted by AmountUtils. The barcode line gets the mnemonic code prefix
                // only when one is present: mnemonicCode "KL" and barcode "690" give "[KL] 690",
                // and an empty code gives "690".
                override fun convert(helper: BaseViewHolder, item: Product) {
                    helper.getView<TextView>(R.id.tv_prd_name).run {
                        text = item.name
                    }
                    helper.getView<TextView>(R.id.tv_prd_unit).run {
                        text = "${item.propertiesName}(${item.unit})"
                    }
                    helper.getView<TextView>(R.id.tv_prd_price).run {
                        text = AmountUtils.changeF2Y(item.sellPrice)
                    }
                    helper.getView<TextView>(R.id.tv_prd_barcode).run {
                        setSpan(
                            this,
                            "${if (TextUtils.isEmpty(item.mnemonicCode)) "" else "[${item.mnemonicCode}] "}${item.barcode}"
                        )
                    }
                }
            }
        // The null-safe lookup means a position that is no longer in the data opens no dialog.
        mSearchAdapter!!.setOnItemClickListener { _, _, position ->
            mSearchAdapter?.data?.get(position)?.let {
                showPrdInfoDialog(it)
            }
        }
        rv_search.adapter = mSearchAdapter
    }

    /**
     * Wires the toolbar SearchView. maxWidth set to Int.MAX_VALUE lets the expanded field take the
     * whole toolbar width instead of the default cap.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_record_activity, menu)
        searchView = menu.findItem(R.id.menu_search).actionView as SearchView
        searchView.run {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Stores the text on every change but only asks the presenter to search when the
                // text has become empty. Returning false keeps SearchView's default handling.
                override fun onQueryTextChange(newText: String?): Boolean {

                    mSearchText = newText.noneNullStringValue()
                    if (TextUtils.isEmpty(mSearchText)) {
                        presenter.searchProductByKeyword(mSearchText)
                    }
                    return false
                }

                // The keyboard search action runs the presenter search with the stored
                // mSearchText.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    presenter.searchProductByKeyword(mSearchText, true)

                    return false
                }
            })

            queryHint = "请输入商品名称,条码,助记符..."
            maxWidth = Int.MAX_VALUE
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The first when leaves scan mode as soon as search is opened, so the camera is not running
     * while the user types. The second when handles the remaining items independently.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.menu_search -> {
                if (isScanMode) {
                    toggleScanMode()
                }
            }
        }

        when (item?.itemId) {
            R.id.menu_record -> {
                RecordHistoryActivity.startPage(this)
            }
            R.id.menu_reset -> {
                resetTask()
            }
            // toggleScanMode flips isScanMode at once, so the deferred block sets the title and
            // icon for the state just entered. For example, scan mode off turns into "关闭扫码模式"
            // (close scan mode).
            R.id.menu_scan -> {
                toggleScanMode()

                delayRun {
                    if (isScanMode) {
                        item.title = "关闭扫码模式"
                        item.icon =
                            ContextCompat.getDrawable(this, R.drawable.ic_scan_mode_close)
                    } else {
                        item.title = "开启扫码模式"
                        item.icon = ContextCompat.getDrawable(this, R.drawable.ic_scan_mode_open)
                    }
                }
            }
            // Flips openVoice first. The deferred block then shows a toast, plays the matching
            // prompt and swaps the item to offer the opposite action.
            R.id.menu_voice -> {
                openVoice = !openVoice

                delayRun {
                    if (openVoice) {
                        showToast("语音提示已开启")

                        VoicePlay.with(this).playMsg(1)

                        item.title = "关闭语音提示"
                        item.icon = ContextCompat.getDrawable(this, R.drawable.ic_voice_close)
                    } else {
                        showToast("语音已关闭")
                        VoicePlay.with(this).playMsg(2)

                        item.title = "开启语音提示"
                        item.icon = ContextCompat.getDrawable(this, R.drawable.ic_voice_open)
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * While hits are visible, submit is disabled, so a task cannot be submitted with the results
     * panel open. An empty result hides the panel and re-enables submit. The adapter's list is
     * replaced in place and not swapped for a new one.
     */
    override fun onSearchSuccess(list: List<Product>) {
        if (list.isEmpty()) {
            rv_search.visibility = View.GONE
            btn_submit.isEnabled = true
        } else {
            rv_search.visibility = View.VISIBLE
            btn_submit.isEnabled = false
        }
        mSearchAdapter?.data?.run {
            clear()
            addAll(list)
        }
        mSearchAdapter?.notifyDataSetChanged()
    }

    /**
     * Replaces the whole displayed list, then rebuilds the submit label from the item count and
     * the stock total. Example: stocks 2, 1 and 5 give "提 交 (3/数量:8)" and, with voice on, speak "8
     * 件". An empty list gives the plain label and speaks "0 件" only if voice is on.
     */
    override fun onItemListChanged(list: List<RecordItem>) {

        mAdapter?.run {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        val sumStock = list.sumBy {
            it.stock
        }
        val sumCount = list.size
        btn_submit.text = if (sumCount > 0) "提 交 (${sumCount}/数量:${sumStock})" else "提 交"
        playSumVoice("$sumStock 件")
    }

    /**
     * Calls the hidden MenuBuilder method setOptionalIconsVisible(true) by reflection so that
     * overflow items show their icons. Any reflection failure is caught and printed, and the menu
     * then opens without icons.
     */
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        if (menu != null) {
            if (menu.javaClass.simpleName.equals("MenuBuilder", ignoreCase = true)) {
                try {
                    val method =
                        menu.javaClass.getDeclaredMethod(
                            "setOptionalIconsVisible",
                            java.lang.Boolean.TYPE
                        )
                    method.isAccessible = true
                    method.invoke(menu, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    /**
     * The resolver assembles key events into a barcode and calls this listener with the code,
     * which then follows the same search path as camera results.
     */
    private fun startScanListen() {
        mBarcodeScannerResolver = BarcodeScannerResolver().apply {
            setScanSuccessListener {
                LogUtils.e("mBarcodeScannerResolver: $it")
                searchPrdWithBarcode(it)
            }
        }
    }

    /**
     * Volume, back and menu keys keep their normal behaviour. Events recognised as scanner input
     * are consumed by returning true, so they never reach focused views. Only ACTION_DOWN events
     * go to the resolver, so each key counts once. All other events take the default path.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        LogUtils.e("dispatchKeyEvent$event")
        val keyCode = event.keyCode

        val volumeControl =
            mutableListOf(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP)
                .apply {
                    add(KeyEvent.KEYCODE_BACK)
                    add(KeyEvent.KEYCODE_MENU)
                }
                .contains(keyCode)

        if (volumeControl) {
            // 音量、返回、菜单键,使用默认行为
            return super.dispatchKeyEvent(event)
        }
        return if (event.isBarcodeKeyEvent()) {
            // 是否为扫码枪事件
            if (event.action == KeyEvent.ACTION_DOWN) {
                mBarcodeScannerResolver?.resolveKeyEvent(event) // 交给扫码枪解析器自行处理
            }
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun getBusFromPage(): String {
        return javaClass.simpleName
    }

    /**
     * Searches with the scanned text, echoes it in a toast, vibrates even if haptics are turned
     * off globally, and beeps at 0.7 volume with no loop. Recognition restarts 1000 ms later,
     * which leaves a one-second gap between camera reads.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        searchPrdWithBarcode(result)

        showToast(result.noneNullStringValue())

        toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

        mSoundPool?.play(mSoundId, 0.7F, 0.7F, 1, 0, 1F)
        delayRun(1000L) {
            zv.startSpot()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        showToast("开启摄像头失败")
    }

    /**
     * Releases the camera only when scan mode had opened it. onResume restarts it under the same
     * condition.
     */
    override fun onStop() {
        super.onStop()
        if (isScanMode) {
            zv.stopCamera()
        }

    }

    override fun onResume() {
        super.onResume()
        if (isScanMode) {
            zv.startSpotAndShowRect()
        }
    }

    /**
     * Sets up the search list first. The toolbar's navigation icon goes through onClickBack, just
     * like the back key.
     */
    private fun initView() {
        initSearchRV()

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onClickBack()
        }

        zv.setDelegate(this)
        // The checkbox label flips even when the flashlight call throws. In that case only a toast
        // reports the failure.
        cb_light.setOnCheckedChangeListener { _, isChecked ->
            cb_light.setText(if (isChecked) R.string.light_off else R.string.light_on)
            try {
                if (isChecked) {
                    zv.openFlashlight()
                } else {
                    zv.closeFlashlight()
                }
            } catch (e: Exception) {
                showToast("打开/关闭 闪光灯失败")
            }
        }

        btn_submit.setOnClickListener {
            submit()
        }

        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = object :
            BaseQuickAdapter<RecordItem, BaseViewHolder>(R.layout.item_record_swipe) {
            // Click listeners are set again on every bind, so they capture the item currently
            // bound to that row.
            override fun convert(helper: BaseViewHolder, item: RecordItem) {
                helper.getView<View>(R.id.tv_delete).run {
                    setOnClickListener {
                        presenter.deleteItem(item)
                    }
                }
                helper.getView<View>(R.id.tv_stock).run {
                    setOnClickListener {
                        modifyStock(item)
                    }
                }
                // Numbers rows in reverse. With 5 items, position 0 shows 5 and the last row shows
                // 1, so the newest entry carries the highest number if new entries are added at
                // the top.
                helper.getView<TextView>(R.id.tv_index).run {
                    text = "${data.size - helper.adapterPosition}"
                }

                helper.setText(
                    R.id.tv_prd_name,
                    "${item.name}[${item.desc}] ¥${AmountUtils.changeF2Y(item.sellPrice)}"
                )
                // Appends " / outerIdt " only when outerIdt is present. For example, "KL", "690"
                // and "X1" give "[KL] 690 / X1 ".
                helper.setText(
                    R.id.tv_prd_desc,
                    "${if (TextUtils.isEmpty(item.mnemonicCode)) "" else "[${item.mnemonicCode}] "}${item.barcode}${if (!TextUtils.isEmpty(item.outerIdt)) " / ${item.outerIdt} " else ""}"
                )
                helper.setText(R.id.tv_stock, item.stock.toString())
            }
        }
        rv.adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.layout_empty_data)
        // The swipe listener lets rows slide open to reveal the tv_delete action bound in convert.
        rv.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))
    }

    /**
     * The flag changes at once, but the layout and camera change 400 ms later: the list slides
     * down by 270 dp and recognition starts, or the list slides back and the camera stops. Two
     * toggles within 400 ms both run the branch for the final flag value.
     */
    private fun toggleScanMode() {
        isScanMode = !isScanMode

        delayRun(400L) {
            if (isScanMode) {
                rv.translationY(UiUtils.dp2px(this, 270))
                zv.startSpotAndShowRect()
            } else {
                rv.translationY(270, true)
                zv.stopCamera()
            }
        }

    }

    /**
     * Opens the quantity dialog with a starting value of 1. Confirming adds the product with the
     * entered quantity and collapses the search. The keyboard is closed 200 ms after the dialog is
     * dismissed.
     */
    private fun showPrdInfoDialog(prd: Product) {
        ModifyStockDialog(
            this,
            "${prd.name} ${prd.propertiesName}(${prd.unit})",
            "${if (TextUtils.isEmpty(prd.mnemonicCode)) "" else "[${prd.mnemonicCode}] "}${prd.barcode}",
            1
        ).apply {
            setOnPosClickListener {
                presenter.addNewItem(prd, it)
                closeSearchView()
            }

            setOnDismissListener {
                Handler().postDelayed({
                    UiUtils.closeKeyboard(this@RecordTaskActivity)
                }, 200)
            }
        }.run {
            showDialog(this)
        }
    }

    /**
     * Same dialog, prefilled with the item's current stock. Confirming passes the new value to
     * modifyItemStock with true.
     */
    private fun modifyStock(item: RecordItem) {
        ModifyStockDialog(
            this,
            "${item.name} ${item.desc}",
            "${if (TextUtils.isEmpty(item.mnemonicCode)) "" else "[${item.mnemonicCode}] "}${item.barcode}",
            item.stock
        ).apply {
            setOnPosClickListener {
                presenter.modifyItemStock(item, it, true)
                closeSearchView()
            }
            setOnDismissListener {
                Handler().postDelayed({
                    UiUtils.closeKeyboard(this@RecordTaskActivity)
                }, 200)
            }
        }.run {
            showDialog(this)
        }
    }

    /**
     * An empty list only shows a toast. Otherwise the remark confirmation dialog opens straight
     * away. If mAdapter is null, the check is not true and submission goes ahead.
     */
    private fun submit() {
        if (mAdapter?.data?.isEmpty() == true) {
            showToast("请先添加盘点商品")
            return
        }

        onCheckUploadStatusSuccess()

    }

    /**
     * Submit stays disabled and a loading overlay stays up until onTaskUploadError or
     * onSubmitTaskSuccess arrives.
     */
    override fun onTaskUploading(uniqueId: String) {
        btn_submit.isEnabled = false
        mCurrentUniqueId = uniqueId


        showLoading("正在上传数据,勿进行其他操作,请等待提交完成", false)
    }

    /**
     * Undoes the uploading state and shows the presenter's message.
     */
    override fun onTaskUploadError(msg: String) {
        btn_submit.isEnabled = true
        hideLoading()
        showWarningDialog(msg)
    }

    /**
     * Clears the list through onItemListChanged with an empty list, then reports the totals. A
     * null recordInfo prints "null" in both places. The negative button leaves the screen, and the
     * positive one starts a new task.
     */
    override fun onSubmitTaskSuccess(recordInfo: RecordSubmitInfo?) {
        onItemListChanged(arrayListOf())
        btn_submit.isEnabled = true
        hideLoading()
        MsgDialog(
            this,
            "提交成功\n共计:${recordInfo?.count}款 ${recordInfo?.sum}件",
            "提示",
            "退出清点",
            "继续清点"
        ).run {

            setNegativeClickListener {
                finish()
            }
            setPositiveClickListener {
                presenter.startNewTask()
            }

            showDialog(this)
        }

    }

    /**
     * The remark typed by the user is passed, together with this activity, to uploadRecordToMdfs.
     */
    override fun onCheckUploadStatusSuccess() {
        MsgInputDialog(this, "提交确认", "请输入本次提交备注", "", true).run {
            setOnPositiveBtnClicked {
                presenter.uploadRecordToMdfs(this@RecordTaskActivity, it)
            }
            showDialog(this)
        }
    }

    private var mCurrentUniqueId: String = ""

    /**
     * A reset is offered only when there are items. The remark may be left blank.
     */
    private fun resetTask() {
        if (mAdapter?.data?.isEmpty() == true) {
            showToast("没有数据不需要重置")
            return
        }
        MsgInputDialog(
            this,
            "重置确认",
            "请输入重置备注,可不填写",
            "撤销重新录入"
        ).run {
            setOnPositiveBtnClicked {
                presenter.resetTask(it)
            }
            showDialog(this)
        }
    }


    /**
     * Shared entry point for the hardware scanner and the camera. Scans are refused while
     * mDialogIsShowing is true, so scans cannot stack dialogs. A null barcode is turned into a
     * string and rejected if it is empty.
     */
    private fun searchPrdWithBarcode(barcode: String?) {

        if (mDialogIsShowing) {
            showToast("请稍后")
            return
        }

        val realBarcode = barcode.noneNullStringValue()

        if (TextUtils.isEmpty(realBarcode)) {
            showToast("条码不能为空")
            return
        }
        presenter.searchPrdWithBarcode(realBarcode)
    }

    /**
     * Speaks the given text only when voice prompts are on.
     */
    private fun playSumVoice(stock: String) {
        if (openVoice) {
            VoicePlay.with(this).playRecord(stock)
        }
    }

    /**
     * addUndefinedItem runs from the negative listener, and the positive listener does nothing. A
     * touch outside the dialog does not close it, so the user has to choose.
     */
    override fun onSearchPrdWithBarcodeFailed(barcode: String, msg: String) {
        if (openVoice) {
            VoicePlay.with(this).playMsg(3)
        }
        MsgDialog(
            this,
            "没有找到商品[$barcode]\n是否添至清点列表?",
            "请核对",
            "仍要添加",
            "取消添加"
        ).run {

            setNegativeClickListener {
                presenter.addUndefinedItem(barcode)
            }
            setPositiveClickListener {

            }

            setCanceledOnTouchOutside(false)
            showDialog(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scanner, camera view and sound pool are released before the presenter is destroyed.
        closeScanner()

        zv.onDestroy()
        mSoundPool?.release()
        // Detaches the listener so that later scanner callbacks no longer reach the activity or
        // its presenter.
        removeScanListen()
        presenter.destroy()
    }

    private fun removeScanListen() {
        mBarcodeScannerResolver?.removeScanSuccessListener()
        mBarcodeScannerResolver = null
    }

    /**
     * Allows one stream on the music stream type. load works asynchronously, so a play call made
     * before loading finishes produces no sound.
     */
    private fun initSoundPool() {
        mSoundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
            )
            .build()
        mSoundId = mSoundPool?.load(this, R.raw.wx_beep, 1).getValue()
    }

    /**
     * True when the SearchView's text field is currently shown, meaning the search is expanded.
     */
    private fun SearchView.isOpen(): Boolean {
        return (findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete).isShown
    }

    /**
     * Clears the query, then calls SearchView's private onCloseClicked by reflection to collapse
     * the view.
     */
    private fun SearchView.close() {
        (findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete).setText("")
        val closeButton: Method = javaClass.getDeclaredMethod("onCloseClicked")
        closeButton.isAccessible = true
        closeButton.invoke(this)
    }

    override fun onBackPressed() {
        onClickBack()
    }

    /**
     * A back press or toolbar tap first collapses an open search, and a second one finishes the
     * activity.
     */
    private fun onClickBack() {
        if (searchView.isOpen()) {
            closeSearchView()
        } else {
            finish()
        }
    }

    /**
     * Mirrors the empty-result case of onSearchSuccess: the results panel is hidden and submit is
     * enabled again.
     */
    private fun closeSearchView() {
        searchView.close()
        btn_submit.isEnabled = true
        rv_search.visibility = View.GONE
    }

}
