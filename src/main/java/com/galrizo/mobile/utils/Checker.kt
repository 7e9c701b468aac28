/*
 * Null-safe emptiness checks for maps, lists, strings and objects; every empty check negates its
 * not-empty partner, so null counts as empty, and isHttpsUrl builds on isEmpty.
 */
package com.galrizo.mobile.utils

import android.text.TextUtils

object Checker {

    fun <K, V> isNotEmptyMap(map: Map<K, V>?): Boolean {
        if (map == null) return false
        return !map.isEmpty()
    }

    fun <K, V> isEmptyMap(map: Map<K, V>?): Boolean {
        return !isNotEmptyMap(map)
    }

    fun <T> isNotEmptyMutableList(list: MutableList<T>?): Boolean {
        return list != null && list.isNotEmpty() && list.size > 0
    }

    /**
     * Unlike its partner this parameter is non-null, so a nullable list must use
     * isNotEmptyMutableList directly.
     */
    fun <T> isEmptyMutableList(list: MutableList<T>): Boolean {
        return !isNotEmptyMutableList(list)
    }

    fun isNotEmpty(list: List<Any>?): Boolean {
        if (list == null) return false
        return !list.isEmpty()
    }

    fun isEmptyList(list: List<Any>?): Boolean {
        return !isNotEmpty(list)
    }

    fun isNotNull(obj: Any?): Boolean {
        return !isNull(obj)
    }

    fun isNotEmpty(str: String?): Boolean {
        if (str == null) return false
        // TextUtils.isEmpty only tests for length zero, so a string of spaces counts as not empty.
        return !TextUtils.isEmpty(str)
    }

    fun isEmpty(str: String?): Boolean {
        return !isNotEmpty(str)
    }


    fun isHttpsUrl(url: String?): Boolean {
        if (isEmpty(url)) return false
        if (url == null) return false; // 让编译器将 url 智能转换为非空类型
        if (url.contains("null", true)) return false
        if (url.startsWith("http://")) return false
        if (url.startsWith("https://")) return true
        return false
    }

    fun isNull(obj: Any?): Boolean {
        return obj == null
    }

}
