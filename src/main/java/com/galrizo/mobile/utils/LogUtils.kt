/*
 * Logging entry points named by severity, each in two overloads: one uses the shared default tag
 * and the other takes a caller-supplied tag. Every overload forwards the message, a level constant
 * and the showThread and toFile flags to logMsg. The flags are forwarded in reverse order, so
 * toFile comes before showThread in that call.
 */
package com.galrizo.mobile.utils

import android.os.Environment
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogUtils {
    /**
     * Levels rise in severity from VERBOSE (0) to ERROR (4), and each public method passes exactly
     * one of them.
     */
    private const val VERBOSE = 0x00
    private const val DEBUG = 0x01
    private const val INFO = 0x02
    private const val WARN = 0x03
    private const val ERROR = 0x04

    /**
     * Tag used by the overloads that take only a message.
     */
    private const val TAG = "MDT_LOG"

    fun v(msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(TAG, msg, VERBOSE, toFile, showThread)
    fun d(msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(TAG, msg, DEBUG, toFile, showThread)
    fun i(msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(TAG, msg, INFO, toFile, showThread)
    fun w(msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(TAG, msg, WARN, toFile, showThread)
    fun e(msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(TAG, msg, ERROR, toFile, showThread)

    /**
     * These overloads share names with the message-only versions. A call with two strings selects
     * this tag overload, so a message cannot be given with a positional showThread flag after a
     * tag.
     */
    fun v(tag: String, msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(tag, msg, VERBOSE, toFile, showThread)
    fun d(tag: String, msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(tag, msg, DEBUG, toFile, showThread)
    fun i(tag: String, msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(tag, msg, INFO, toFile, showThread)
    fun w(tag: String, msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(tag, msg, WARN, toFile, showThread)
    fun e(tag: String, msg: String, showThread: Boolean = false, toFile: Boolean = false) = logMsg(tag, msg, ERROR, toFile, showThread)

    private fun writeToFile(msg: String) {
        try {
            val filePath = Environment.getExternalStorageDirectory().absolutePath + "/ywk_log.txt"
            val f = File(filePath)
            val fw = FileWriter(f, true)
            fw.write("\n日期:  ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis()))}\n")
            fw.write(msg)
            fw.write("\n-------------------\n");
            fw.flush()
            fw.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logMsg(tag: String, msg: String, type: Int, toFile: Boolean, showThread: Boolean = false) {
    }
}
