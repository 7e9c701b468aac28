/*
 * Immutable week slot: its index and its Long start and end bounds.
 */
package com.galrizo.mobile.bean

data class WeekData(val index: Int, val start: Long, val end: Long)
