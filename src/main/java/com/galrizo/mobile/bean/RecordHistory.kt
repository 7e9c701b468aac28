/*
 * Pairs one RecordTask with its RecordItem list; itemCount counts entries, while itemSum adds up
 * their stock values.
 */
package com.galrizo.mobile.bean

class RecordHistory {
    var task: RecordTask = RecordTask()
    val itemList: MutableList<RecordItem> = ArrayList()

    fun itemCount(): Int {
        return itemList.size
    }

    fun itemSum(): Int {
        return itemList.sumOf { it.stock }
    }
}
