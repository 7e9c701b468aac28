/*
 * Resets and writes WebView cookies through Android's CookieManager. setYwkCookie blanks each
 * cookie sent for the URL, clears the whole store, then sets the caller's cookie string with a
 * Domain taken from the URL host and path /, plus a separate encryptData cookie, flushing and
 * logging the cookie header around these steps. The private remove and flush pick the
 * Lollipop-and-later API or the older calls by SDK level.
 */
package com.galrizo.mobile.utils

import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import java.net.URI

object CookieUtils {

    fun setYwkCookie(url: String, sellerCookie: String, encryptData: String) {
        // 开始设置前
        printCookies(url, "开始设置前")
        // 移除所有Cookie
        remove(url)
        remove(false)
        // 移除后
        printCookies(url, "移除所有Cookie后")
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // 设置 Cookie
        val encryptDataCookie = String.format("encryptData=%s;", encryptData)
        LogUtils.d("encryptDataCookie => $encryptDataCookie")
        LogUtils.d("sellerCookie => $sellerCookie")
        val domainName = getDomainName(url)
        val domain = String.format("Domain=%s;", domainName)
        val path = String.format("path=%s", "/")
        cookieManager.setCookie(url, "$sellerCookie; $domain $path")
        // Set without Domain or path, so this cookie stays tied to the URL's own host.
        cookieManager.setCookie(url, encryptDataCookie)
        CookieManager.getInstance().flush()
        // 重新设置Cookie 后
        printCookies(url, "重新设置Cookie后")
    }

    private fun getDomainName(url: String): String {
        var returnValue: String = url
        try {
            // A URL that fails to parse, or has no host so startsWith throws, falls back to
            // returning the whole url unchanged.
            val uri = URI(url)
            val domain = uri.host
            // domainName即为所要的域名
            returnValue = if (domain.startsWith("www.")) domain.substring(4) else domain
        } catch (e: Exception) {
        }

        return returnValue
    }

    fun remove(url: String) {
        try {
            val cookieManager = CookieManager.getInstance()
            // 读取所有Cookie
            val cookie = cookieManager.getCookie(url)
            // 移除所有Cookie
            if (Checker.isNotEmpty(cookie)) {
                // A header such as a=1; b=2 yields the names a and b, each rewritten as a= with an
                // empty value.
                for (s in cookie.split("; ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()) {
                    val cookieName = s.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0]
                    cookieManager.setCookie(url, "$cookieName=")
                }
                flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun remove(sessionOnly: Boolean) {
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sessionOnly) {
                // Null callbacks mean no notice is received of when the removal finishes.
                cookieManager.removeSessionCookies(null)
            } else {
                cookieManager.removeAllCookies(null)
            }
        } else {
            if (sessionOnly) {
                CookieManager.getInstance().removeSessionCookie()
            } else {
                cookieManager.removeAllCookie()
            }
        }
        flush()
    }

    private fun flush() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }
    }

    fun printCookies(url: String, msg: String = "") {
        // getCookie returns null when nothing is stored for the URL, which then logs as the text
        // null.
        val cookie = CookieManager.getInstance().getCookie(url)
        LogUtils.e(
            "----------------print_Cookies_$msg----------------\n$cookie\n----------------------------------------------"
        )
    }

}
