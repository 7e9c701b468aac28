/*
 * Mutable printer settings: name, sn, default flag and page, which starts at 1.
 */
package com.galrizo.mobile.bean

class PrinterInfo {
    var name: String = ""
    var sn: String = ""
    var isDefault: Boolean = false
    var page: Int = 1
}
