/*
 * Opens a system settings page for this app: the battery-optimisation request first, then the app
 * details page.
 */
package com.galrizo.mobile.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SettingUtils {
    /**
     * 进入电源优化白名单设置, 系统不支持时进入应用详情设置
     */
    fun enterWhiteListSetting(context: Context) {
        // The package: uri names this app for both intents.
        val uri = Uri.parse("package:${context.packageName}")
        try {
            context.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri))
        } catch (e: Exception) {
            // Any exception from the first start lands here; this second start is unguarded, so
            // its exceptions reach the caller.
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
        }
    }
}
