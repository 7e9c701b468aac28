/*
 * Immutable log entry pairing a message with its store and submit ids.
 */
package com.galrizo.mobile.bean

data class RecordLog(val msg: String, val storeId: String, val submitId: String)
