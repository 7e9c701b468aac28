/*
 * Checks the per-store stock and per-store sales screens for one product, reached from the buttons
 * of a goods row on DataTodayActivity. firstGoodsRow builds the today screen from host, token and
 * cookie extras, waits for goods rows, taps the first one and returns it with the screen. Each
 * test then opens a button's screen and compares it with SalesData.product for that row's barcode
 * and goods_id, using type 2 for stock and type 1 for sales. The expected product is the first of
 * today's ranking, asked with no time range and the default order.
 */
package com.galrizo.mobile.ui.home.data.product

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.data.DataTodayActivity
import com.galrizo.mobile.ui.home.data.SalesData
import com.galrizo.mobile.ui.home.data.SalesData.yuan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PrdStockStoreTest : AppTest() {

    /** Today's goods ranking with its first row tapped, which shows that row's two buttons. */
    private fun firstGoodsRow(): Pair<DataTodayActivity, View> {
        val intent = Intent(app, DataTodayActivity::class.java)
            .putExtra("arg_host", SalesData.HOST).putExtra("arg_token", SalesData.TOKEN).putExtra("arg_cookie", "seller=${SalesData.TOKEN}")
        val today = Robolectric.buildActivity(DataTodayActivity::class.java, intent).setup().get()
        val rv = today.findViewById<RecyclerView>(R.id.rv_today)
        // Only goods rows have a bt_stock, so until one appears the list has not loaded.
        waitFor("goods") { SalesData.rows(rv).any { it.findViewById<View>(R.id.bt_stock) != null } }
        SalesData.rows(rv)[0].performClick()
        // The row is read again after the tap, because rows() lays the list out anew.
        val row = SalesData.rows(rv)[0]
        // Only the tapped row shows its buttons: its bt_stock is visible while the second row's is
        // gone, so the list needs at least two rows.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(row, SalesData.rows(rv)[1]).map { it.findViewById<View>(R.id.bt_stock).visibility })
        return today to row
    }

    /**
     * A getter, so every use asks for the ranking again.
     */
    private val first get() = SalesData.rank("group_type" to 1, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1)[0]

    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    @Test
    fun theStockButtonShowsTheProductsStockPerStore() {
        val (today, row) = firstGoodsRow()
        row.findViewById<View>(R.id.bt_stock).performClick()
        val stock = open(today, PrdStockActivity::class.java)
        val b4 = SalesData.product("barcode" to first["barcode"].asString, "goods_id" to first["goods_id"].asString, "type" to 2, "sort_type" to 3, "sort_sing" to -1)
        waitFor("stock") { SalesData.rows(stock.findViewById(R.id.rv)).isNotEmpty() }
        // The header shows the product's count_num; each row pairs a store name with that store's
        // count, in the server's order.
        assertEquals(b4["count_num"].asString, stock.findViewById<TextView>(R.id.tv_prd_stock).text)
        assertEquals(b4["salewhse"].asJsonArray.map { listOf(it.asJsonObject["store_name"].asString, it.asJsonObject["count_num"].asString) },
            SalesData.rows(stock.findViewById(R.id.rv)).map { it.texts(R.id.tv_h4, R.id.tv_h5) })
    }

    @Test
    fun theStoreButtonShowsTheProductsSalesPerStoreSortedByTheTappedHeader() {
        val (today, row) = firstGoodsRow()
        row.findViewById<View>(R.id.bt_store).performClick()
        val store = open(today, PrdStoreActivity::class.java)
        val goods = arrayOf("barcode" to first["barcode"].asString, "goods_id" to first["goods_id"].asString, "type" to 1)
        fun shown() = SalesData.rows(store.findViewById(R.id.rv)).map { it.texts(R.id.tv_store_name, R.id.tv_sale_count, R.id.tv_pay_amount, R.id.tv_store_stock) }
        // Each expected row holds the store name, the number sold, the payment in yuan and the
        // store's stock, so a payment of 2500 fen reads "25.00".
        fun expected(sort: Int, sing: Int) = SalesData.product(*goods, "sort_type" to sort, "sort_sing" to sing)["salewhse"].asJsonArray.map {
            val o = it.asJsonObject
            listOf(o["store_name"].asString, o["num"].asString, yuan(o, "payment"), o["count_num"].asString)
        }
        val b4 = SalesData.product(*goods, "sort_type" to 3, "sort_sing" to -1)
        waitFor("sales per store") { shown() == expected(3, -1) }
        // The header shows total_num and total_payment in yuan.
        assertEquals(listOf(b4["total_num"].asString, yuan(b4, "total_payment")), listOf(R.id.tv_prd_stock, R.id.tv_prd_sale).map { store.findViewById<TextView>(it).text.toString() })

        // Tapping tv_h4 re-sorts by amount, ascending (sort 2, sing 1).
        store.findViewById<View>(R.id.tv_h4).performClick()
        waitFor("by amount, ascending") { shown() == expected(2, 1) }
    }
}
