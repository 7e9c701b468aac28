/*
 * Converts dp to whole pixels by system density; adding 0.5 rounds positive results to the nearest
 * pixel.
 */
package com.galrizo.mobile.utils

import android.content.res.Resources

object DensityUtil {
    /** dp 转换为 px, 按系统屏幕密度 */
    fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
