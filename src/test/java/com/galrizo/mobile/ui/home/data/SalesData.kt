package com.galrizo.mobile.ui.home.data

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/** The sales dashboards of the stand-in server read directly (B1-B4), to hold the screens' figures against. */
object SalesData {
    const val HOST = "https://jxc.beta-retail.example"
    const val TOKEN = "pos-3001-7c1e"

    /** The PosInfo the web page puts in its inventory:// link (stubs/server/README.md). */
    const val POS_INFO = """{"encryptData":"$TOKEN","encryptSignKey":"5f2b9c7e1a4d8e3f6b0c2a9d7e4f1b3c","JXC_HOST":"$HOST","COOKIE":"seller=$TOKEN","store_id":"2001","staff_id":"3001","entry":"sale"}"""

    private fun ask(api: String, form: Array<out Pair<String, Any>>): JsonElement {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second.toString()) } }.build()
        val request = Request.Builder().url("$HOST/index.php/saleorder/salerecord/$api?token=$TOKEN").header("cookie", "seller=$TOKEN").post(body).build()
        OkHttpClient().newCall(request).execute().use {
            val reply = JsonParser.parseString(it.body()!!.string()).asJsonObject
            assertEquals(reply.toString(), 0, reply["errcode"].asInt)
            return reply["data"]
        }
    }

    fun header(vararg form: Pair<String, Any>): JsonObject = ask("suppliersaleorder", form).asJsonObject
    fun chart(type: Int): JsonArray = ask("supdiagram", arrayOf("type" to type)).asJsonArray
    fun rank(vararg form: Pair<String, Any>): List<JsonObject> = ask("saledetail", form).asJsonArray.map { it.asJsonObject }
    fun product(vararg form: Pair<String, Any>): JsonObject = ask("singledetails", form).asJsonObject

    fun time(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))
    fun range(start: Long, end: Long) = arrayOf<Pair<String, Any>>("start_time" to time(start), "end_time" to time(end))

    /** An amount in fen as the screens show it: yuan with two decimals, nothing as "0.0". */
    fun yuan(o: JsonObject, key: String): String = o[key].asLong.let { if (it == 0L) "0.0" else BigDecimal.valueOf(it, 2).toPlainString() }

    /** B1's figures in the order of the six cards: received, sold, sales, returned, returns, stock left. */
    fun cards(h: JsonObject) = listOf(yuan(h, "total_payment"), h["sale_goods_num"].asString, yuan(h, "init_sale_price"),
        h["refund_goods_num"].asString, yuan(h, "refund_price"), h["count_num"].asString)

    /** What the six cards of a data screen show. */
    fun cards(screen: Activity) = listOf(R.id.tv_sale_amount_real, R.id.tv_sale_count, R.id.tv_sale_amount, R.id.tv_return_count,
        R.id.tv_return_amount, R.id.tv_stock_left).map { screen.findViewById<TextView>(it).text.toString() }

    /** The rows the list shows, laid out in full. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(0, 0)
        rv.layout(0, 0, 20000, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The texts of view [id] in the rows the list shows, in order. */
    fun texts(rv: RecyclerView, id: Int): List<String> = rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }
}
