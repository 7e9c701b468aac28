package com.galrizo.mobile.utils

import android.util.Log
import java.net.URL

object UrlUtils {

    // 网址白名单（按主机匹配）
    private val WHITE_LIST = mutableListOf(
    "site-one.example", "site-two.example", "site-three.example", "site-three.example","site-four.example", "sub.site-four.example","site-five.example",
    )

    /**
     * 验证给定的URL是否在白名单中
     * @param address 要验证的URL字符串
     * @return 如果URL的主机在白名单中，则返回true，否则返回false
     */
    fun validateUrl(address: String): Boolean {
        return try {
            val url = URL(address)
            // 白名单是基于主机的，开头的 "www." 会被去掉后再比较
            var allowed   = false;
            // Matching is an exact, case-sensitive string comparison, so a subdomain passes only
            // when it is listed itself, as sub.site-four.example is.
            var host = url.host;
            if (host.startsWith("www.")) {
                host = host.substring(4)
            }
            // 检查URL的主机是否在白名单中
            if (WHITE_LIST.contains(host)) {
                Log.e("TAG", "${address}- T ${host}  WHITE")
                allowed = true;
            } else{
                Log.e("TAG", "${address}- T ${host}  BLACK")
            }
            return allowed
        } catch (e: Exception) {
            // URL格式不正确或解析失败
            Log.e("TAG", "${address} - F")
            // A string with no protocol, such as "site-one.example", makes the URL constructor
            // throw and ends here.
            return false
        }
    }
}
