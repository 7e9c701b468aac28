/*
 * Top-level functions that pass their arguments, and defaults, straight to the matching String,
 * Int, Long or View extension, so each can be called in plain function form.
 */
package com.galrizo.mobile.utils

import android.view.View

// Function forms of the extensions in KtExtention.kt (kept in another file: same JVM signatures)

fun noneNullStringValue(s: String?, defaultPlaceholder: String = "") = s.noneNullStringValue(defaultPlaceholder)

fun notNull(s: String?, defaultPlaceholder: String = "") = s.notNull(defaultPlaceholder)

fun getValue(value: Int?, defaultValue: Int = 0) = value.getValue(defaultValue)

fun toAmount(value: Long?, defaultValue: String = "0.0") = value.toAmount(defaultValue)

fun toDate(time: Long, pattern: String = "yyyy-MM-dd") = time.toDate(pattern)

fun isPhoneNumber(s: String) = s.isPhoneNumber()

fun trimEndText(s: String?, trimText: String) = s.trimEndText(trimText)

fun visible(view: View?, flag: Boolean = true) = view.visible(flag)

fun gone(view: View?) = view.gone()

/**
 * Call-syntax form of the isVisible property, for a nullable View receiver.
 */
fun View?.isVisible() = isVisible
