/*
 * Holds a stocktake number with sum and count totals, defaulting to empty and 0.
 */
package com.galrizo.mobile.bean

class RecordSubmitInfo {
    //盘点单号
    var no: String = ""
    var sum: Int = 0
    var count: Int = 0
}
