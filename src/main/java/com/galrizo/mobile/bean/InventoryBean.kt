/*
 * Immutable value holding barcode, goods_id, del and num for one inventory entry.
 */
package com.galrizo.mobile.bean

data class InventoryBean(val barcode: String, val goods_id: String, val del: Int, val num: Int)
