/*
 * Persists app state as key-value pairs in one private SharedPreferences file named by
 * PREFERENCE_NAME, with app config kept apart in the default MMKV instance. The typed put methods
 * write synchronously through commit and report its result, while printer, POS and submit-id
 * writes use apply. Printers live as one JSON list under "PRINTER_INFO_LIST": getPrinterList
 * parses it into a fresh mutable list, setPrinter edits that list and writes it back whole, and
 * getPrinter picks the default entry from it.
 */
package com.galrizo.mobile.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.galrizo.mobile.bean.PosInfo
import com.galrizo.mobile.bean.PrinterInfo
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.request.ReqUtils
import com.tencent.mmkv.MMKV

object MkvUtils {
    /**
     * Every method opens the preferences by this name at call time, so reassigning it moves all
     * later reads and writes to another file.
     */
    private var PREFERENCE_NAME = "YouWuKu"

    fun putString(context: Context, key: String, value: String): Boolean {
        return context.getSharedPreferences(
            PREFERENCE_NAME,
            Context.MODE_PRIVATE
        )
            .edit().run {
                // Inside run the Editor is the receiver, so these calls go to it and run returns
                // commit's Boolean, true once the change is written to storage.
                putString(key, value)
                commit()
            }
    }

    fun getString(context: Context, key: String, defaultValue: String = ""): String {
        // SharedPreferences.getString is nullable, so the value passes through noneNullStringValue
        // with the same default to fit the non-null return type.
        return noneNullStringValue(context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue), defaultValue)
    }

    fun putInt(context: Context, key: String, value: Int): Boolean {
        return context.getSharedPreferences(
            PREFERENCE_NAME,
            Context.MODE_PRIVATE
        )
            .edit().run {
                putInt(key, value)
                commit()
            }
    }

    fun getInt(context: Context, key: String, defaultValue: Int = -1): Int {
        // A missing key yields -1, so a stored -1 reads the same as no value; getLong and getFloat
        // behave the same way.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
            .getInt(key, defaultValue)
    }

    fun putLong(context: Context, key: String, value: Long): Boolean {
        return context.getSharedPreferences(
            PREFERENCE_NAME,
            Context.MODE_PRIVATE
        )
            .edit().run {
                putLong(key, value)
                commit()
            }
    }

    fun getLong(context: Context, key: String, defaultValue: Long = -1): Long {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
            .getLong(key, defaultValue)
    }

    fun putFloat(context: Context, key: String, value: Float): Boolean {
        return context.getSharedPreferences(
            PREFERENCE_NAME,
            Context.MODE_PRIVATE
        )
            .edit().run {
                putFloat(key, value)
                commit()
            }
    }

    fun getFloat(context: Context, key: String, defaultValue: Float = -1F): Float {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
            .getFloat(key, defaultValue)
    }

    fun putBoolean(context: Context, key: String, value: Boolean): Boolean {
        return context.getSharedPreferences(
            PREFERENCE_NAME,
            Context.MODE_PRIVATE
        )
            .edit().run {
                putBoolean(key, value)
                commit()
            }
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
            .getBoolean(key, defaultValue)
    }

    fun getPrinter(context: Context): PrinterInfo? {
        val printers = getPrinterList(context)
        return try {
            // first throws when no printer is marked default, including on an empty list, and the
            // catch turns that into null; if several are marked, the earliest in the list wins.
            printers.first { it.isDefault }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Replaces the entry whose sn matches p with p itself, moved to the end of the list; with
     * delete true it only removes that entry. Only a printer saved as the default takes isDefault
     * from every other printer.
     */
    fun setPrinter(context: Context, p: PrinterInfo, delete : Boolean = false) {
        val sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        val printers = getPrinterList(context)
        // When the list holds several entries with this sn, only the last one is found and removed
        // below.
        val existing = printers.lastOrNull { it.sn == p.sn }
        // 保存为默认时,把以前所有设置的默认记录都清掉
        if (!delete && p.isDefault) printers.forEach { if (it.sn != p.sn) {it.isDefault = false } }
        // Removing before adding moves the saved printer to the end. Example: [A(default), B] with
        // p = B and isDefault true gives A.isDefault false, then [A, B(default)].
        existing?.let { printers.remove(it) }
        if (!delete) {
            printers.add(p)
        }
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // returning nothing.
        sp.edit().apply {
            putString("PRINTER_INFO_LIST", JsonUtil.toJson(printers))
        }.apply()
    }

    fun getPrinterList(context: Context): MutableList<PrinterInfo>{
        val list = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("PRINTER_INFO_LIST", "")
        return JsonUtil.parsePrinterList(if (list == null) "" else list).toMutableList()
    }

    fun savePosInfo(context: Context, posInfo: PosInfo?) {
        val sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        sp.edit().apply {
            putString("POS_INFO_JSON", JsonUtil.toJson(posInfo))
        }.apply()
    }

    fun getPosInfo(context: Context): PosInfo? {
        val str = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
            .getString("POS_INFO_JSON", "")
        return JsonUtil.parse(noneNullStringValue(str), PosInfo::class.java)
    }

    fun generateSubmitId(context: Context, needNew: Boolean = false): String {
        val sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        // With needNew the stored id is ignored, so the empty id forces a new one; otherwise a
        // stored id is reused.
        var id = if (needNew) "" else noneNullStringValue(sp.getString("INVENTORY_SUBMIT_ID", ""))
        if (TextUtils.isEmpty(id)) {
            // The new id is saved at once, so later calls without needNew return it. Example: the
            // first call stores and returns X, the next returns X, and a call with needNew stores
            // and returns Y.
            id = ReqUtils.genUUID()
            sp.edit().apply {
                putString("INVENTORY_SUBMIT_ID", id)
            }.apply()
        }
        return id
    }

    // 保存配置
    fun saveAppConfig(appConfig: AppConfig) {
        // Config goes to the default MMKV instance, not the SharedPreferences file above, so MMKV
        // must be initialized before this or getAppConfig runs.
        MMKV.defaultMMKV().putString("app_config", JsonUtil.toJson(appConfig))
    }

    // 获取配置
    fun getAppConfig(): AppConfig? {
        return JsonUtil.parse(MMKV.defaultMMKV().let { noneNullStringValue(it.getString("app_config", "")) }, AppConfig::class.java)
    }

}
