/*
 * JSON helpers built on Gson, fastjson and org.json. Nearly every method catches its parse
 * failure, prints the stack trace and returns null, an empty collection or a caller default
 * instead of throwing. The generic parse path first runs isJson, which rewrites ":null," through
 * getPureCleanJson and accepts only a top-level object; Gson then reads that same rewritten text.
 * toJsonWithBase64 and parseBase64 form a pair, and the decoding side goes through parse.
 */
package com.galrizo.mobile.utils

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONReader
import com.galrizo.mobile.bean.PrinterInfo
import com.galrizo.mobile.bean.Product
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileReader
import java.io.StringReader
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {
    /**
     * One Gson instance serves every Gson-based method here.
     */
    private val mGson = Gson()

    fun toJson(obj: Any?): String {
        return mGson.toJson(obj)
    }

    fun <T : Any> readJsonFile(file: File, cls: Class<T>): T? {
        try {
            val reader = FileReader(file)
            // use closes the reader even when fromJson throws; a missing file or bad content ends
            // in the catch and null.
            return reader.use { mGson.fromJson<T>(it, cls) }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

        return null
    }

    fun toJsonWithBase64(obj: Any?): String {
        // Strips every backslash and the quotes around bracketed strings so embedded JSON text
        // becomes raw JSON, e.g. "v":"[{\"a\":1}]" turns into "v":[{"a":1}]; NO_WRAP keeps the
        // Base64 on one line.
        return Base64.encodeToString(toJson(obj).replace("\\\\".toRegex(), "")
                .replace("\"\\[".toRegex(), "[")
                .replace("\\]\"".toRegex(), "]")
                .toByteArray(), Base64.NO_WRAP)
    }

    fun <T : Any> parseBase64(str: String?, cls: Class<T>): T? {
        var origin = ""
        try {
            // If decoding throws, origin stays empty and parse returns null.
            origin = String(Base64.decode(str, Base64.NO_WRAP)) //base64解密
        } catch (ignored: Exception) {
        }

        return parse(origin, cls)
    }

    fun getArray(json: String?): JSONArray {
        try {
            // Any failure, such as text that is not an array, yields a new empty JSONArray.
            return JSONArray(notNull(json))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return JSONArray()
    }

    private fun clearNullStr(json: String): String {
        // {"a":null,"b":1} becomes {"a":"null","b":1}; a null that is last before } or has a space
        // after the colon is left as it is.
        return json.replace(":null,".toRegex(), ":\"null\",")
    }

    fun <T : Any> parseByFastJson(json: String, clazz: Class<T>): T? {
        try {
            // Uses fastjson rather than Gson; any exception gives null.
            return JSON.parseObject<T>(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getPureCleanJson(text: String): String {
        return clearNullStr(text)
    }

    fun isJson(line: String): Boolean {
        val json = getPureCleanJson(line)
        try {
            // Only a top-level object passes, so an array string returns false and its cleaned
            // text is logged at verbose level.
            JSONObject(json)
            return true
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.v("TAG", json)
        }

        return false
    }

    fun toMap(obj: Any): LinkedHashMap<String, String> {
        var map = LinkedHashMap<String, String>()
        try {
            // Round-trips through JSON; only JsonSyntaxException is caught, and then the empty map
            // is returned.
            map = mGson.fromJson(toJson(obj), object : TypeToken<LinkedHashMap<String, String>>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        return map
    }

    fun jsonToMap(json: String): LinkedHashMap<String, String> {
        var map = LinkedHashMap<String, String>()
        try {
            map = mGson.fromJson(json, object : TypeToken<LinkedHashMap<String, String>>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        return map
    }

    /**
     * 获取json对象中的value
     */
    fun getV(json: String?, k: String, defaultV: String = ""): String {
        try {
            // A null json becomes the text "null", which JSONObject rejects, so the default is
            // returned.
            val obj = JSONObject(json.toString())
            if (obj.has(k)) {
                return obj.getString(k)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return defaultV
    }

    fun getV(json: String?, k: String, defaultV: Int): Int {
        try {
            // As above, a null json becomes the text "null" and the default is returned.
            val obj = JSONObject(json.toString())
            if (obj.has(k)) {
                // getInt also converts numeric strings, e.g. "12" gives 12; a value that cannot be
                // converted throws and the default is returned.
                return obj.getInt(k)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return defaultV
    }

    //泛型
    fun <T : Any> parse(json: String, clazz: Class<T>): T? {
        try {
            // Text that is not an object returns null without reaching Gson.
            if (isJson(json)) {
                return mGson.fromJson<T>(getPureCleanJson(json), clazz)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 从json 还原商品列表
     */
    fun parseProductList(json: String): List<Product> {
        var list: List<Product> = ArrayList()
        try {
            // On any failure the empty list above is returned.
            list = mGson.fromJson(json, object : TypeToken<List<Product>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }

    /**
     * 从json 还原打印机列表
     */
    fun parsePrinterList(json: String): List<PrinterInfo> {
        var list: List<PrinterInfo> = ArrayList()
        try {
            list = mGson.fromJson(json, object : TypeToken<List<PrinterInfo>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }

    /**
     * 从json 还原列表
     */
    fun <T : Any> parseListByFastJson(json: String, clazz: Class<T>): MutableList<T> {
        return try {
            // Any failure returns a new empty ArrayList.
            JSON.parseArray<T>(json, clazz)
        }catch (e:Exception){
            ArrayList()
        }
    }

    fun parseProductListFastJson(data: String): List<Product> {
        val list = arrayListOf<Product>()

        try {
            // 创建 JSONReader
            val reader = JSONReader(StringReader(data))

            // 开始解析
            reader.startArray()

            // Reads one element at a time; an exception ends the loop, and products already added
            // are still returned.
            while (reader.hasNext()) {
                // 逐个读取商品对象，跳过没有 uid 的
                val product = reader.readObject(Product::class.java)
                if ( product != null &&
                    !TextUtils.isEmpty(product.uid)){
                    list.add(product)
                }
            }

            // 结束解析
            reader.endArray()
            reader.close()
        }catch (e:Exception){
            e.printStackTrace()
        }

        return list
    }

    /**
     * Parse JSON string to Map<K,V>
     */
    fun <K : Any, V : Any> beanToMap(json: String): Map<K, V>? {
        // K and V are erased at runtime, so Gson falls back to its default types for keys and
        // values.
        val type = object : TypeToken<Map<K, V>>() {

        }.type
        return try {
            mGson.fromJson(json, type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }

    }

    fun parseListMap(json: String): List<MutableMap<String, String>> {
        var list: List<MutableMap<String, String>> = ArrayList()
        try {
            // Each element must be an object whose values Gson can read as strings, otherwise the
            // empty list is returned.
            list = mGson.fromJson(json, object : TypeToken<List<MutableMap<String, String>>>(){}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }
}
