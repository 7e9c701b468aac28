/*
 * Describes one date choice; the constructor that is called decides whether it is a day, a week or
 * a month.
 */
package com.galrizo.mobile.bean

/**
 * 日期选择项: 日(day), 周(index, start, end) 或 月(month, index)
 */
class DateBean {
    enum class Type { DAY, WEEK, MONTH }

    /**
     * Set once by the constructor and never changed. Fields that constructor skips keep 0 or null,
     * so a DAY bean has index 0 and month null.
     */
    val type: Type
    var day: Long = 0
    var index: Int = 0
    var start: Long = 0
    var end: Long = 0
    var month: String? = null

    constructor(day: Long) {
        type = Type.DAY
        this.day = day
    }

    constructor(index: Int, start: Long, end: Long) {
        type = Type.WEEK
        this.index = index
        this.start = start
        this.end = end
    }

    constructor(month: String, index: Int) {
        type = Type.MONTH
        this.month = month
        this.index = index
    }
}
