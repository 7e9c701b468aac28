/*
 * Wraps an InventoryDetail so the indexable list library can group it by the detail's name.
 */
package com.galrizo.mobile.bean

import com.galrizo.mobile.utils.noneNullStringValue
import me.yokeyword.indexablerv.IndexableEntity

class InventoryItem(var detail: InventoryDetail) : IndexableEntity {
    private var pinyin = ""
    private var indexField: String = ""

    override fun setFieldIndexBy(index: String?) {
        indexField = noneNullStringValue(index)
    }

    override fun setFieldPinyinIndexBy(pinyin: String?) {
        this.pinyin = noneNullStringValue(pinyin)
    }

    /**
     * The key is read from detail.name on each call, so reassigning detail changes the index key.
     */
    override fun getFieldIndexBy(): String {
        return detail.name
    }
}
