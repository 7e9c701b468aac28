/*
 * Manages three database files, product, member and act, plus a temporary copy of each, all kept
 * in one folder. getDbPath chooses that folder, and every getter, rename and delete resolves it
 * again on each call. The rename methods promote a temporary file to the regular name by removing
 * the existing regular file first. copy streams bytes from any file to any other.
 */
package com.galrizo.mobile.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    //定义数据库存放的文件夹
    private const val DB_FOLDER = "DB_MDT"
    //定住数据库的名字
    private const val PRODUCT_DB = "product.db";
    //定住数据库的名字
    private const val MEMBER_DB = "member.db";
    //定住数据库的名字
    private const val ACT_DB = "act.db";
    //定住临时数据库的名字
    const val TEMP_PRODUCT_DB = "product_temp.db";
    //定住临时数据库的名字
    const val TEMP_MEMBER_DB = "member_temp.db";
    //定住临时数据库的名字
    const val TEMP_ACT_DB = "act_temp.db";

    /**
     * 获取存放数据库的目录
     * @param context
     * @return
     */
    fun getDbPath(context: Context): File? {
        var dbPath: File? = null
        // App-specific external storage is tried only while the medium is mounted, and
        // getExternalFilesDir may still return null.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            dbPath = context.getExternalFilesDir(DB_FOLDER)
            if (null != dbPath) {
                if (!dbPath.exists()) {
                    dbPath.mkdir()
                }
            }
        }
        // Falls back to internal storage when external storage was unavailable or its folder could
        // not be created. The result of mkdir is not checked, so the returned File can name a
        // directory that does not exist.
        if (dbPath == null || !dbPath.exists()) {
            dbPath = File(context.filesDir,DB_FOLDER);
            if (!dbPath.exists()) {
                dbPath.mkdir()
            }
        }
        return dbPath
    }

    /**
     * 将临时重命名为正常常规
     * @param context
     * @return
     */
    fun renameProductDb(context: Context): Boolean {
        // Returns true only when a temporary file existed and renameTo succeeded. It returns false
        // when there is no temporary file, when the rename fails or when any exception is thrown.
        try {
            val dbPath = getDbPath(context)
            val tempDb = File(dbPath, TEMP_PRODUCT_DB);
            if (tempDb.exists()) {
                val originalDb = File(dbPath, PRODUCT_DB)
                if (originalDb.exists()) {
                    // Removes the current database before the rename so the temporary file does
                    // not collide with an existing target. The result of delete is ignored.
                    originalDb.delete()
                }
                return tempDb.renameTo(originalDb)
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 将临时重命名为正常常规
     * @param context
     * @return
     */
    fun renameMemberDb(context: Context): Boolean {
        // Same promotion steps as renameProductDb, applied to the member database.
        try {
            val dbPath = getDbPath(context)
            val tempDb = File(dbPath, TEMP_MEMBER_DB)
            if (tempDb.exists()) {
                val originalDb = File(dbPath, MEMBER_DB)
                if (originalDb.exists()) {
                    originalDb.delete()
                }
                return tempDb.renameTo(originalDb)
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 将临时重命名为正常常规
     * @param context
     * @return
     */
    fun renameActDb(context: Context): Boolean {
        // Same promotion steps as renameProductDb, applied to the act database.
        try {
            val dbPath = getDbPath(context)
            val tempDb = File(dbPath, TEMP_ACT_DB)
            if (tempDb.exists()) {
                val originalDb = File(dbPath, ACT_DB)
                if (originalDb.exists()) {
                    originalDb.delete()
                }
                return tempDb.renameTo(originalDb)
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Builds a File without checking that it exists. The default isTempFile=false gives the
     * regular name, and true gives the temporary name that renameActDb promotes.
     */
    fun getActDB(context: Context, isTempFile: Boolean = false): File? {
        val dbPath = getDbPath(context)
        return if (isTempFile)
            File(dbPath, TEMP_ACT_DB)
        else
            File(dbPath, ACT_DB)
    }

    fun getProductDB(context: Context, isTempFile: Boolean = false): File? {
        val dbPath = getDbPath(context)
        return if (isTempFile)
            File(dbPath,TEMP_PRODUCT_DB)
        else
            File(dbPath, PRODUCT_DB)
    }

    fun getMemberDB(context: Context, isTempFile: Boolean = false): File? {
        val dbPath = getDbPath(context)
        return if (isTempFile)
            File(dbPath,TEMP_MEMBER_DB)
        else
            File(dbPath,MEMBER_DB)
    }

    /**
     * Deleting a file that is not there does nothing, because the boolean from delete is ignored.
     * Exceptions are only printed.
     */
    fun deleteProductDb(context: Context) {
        try {
            val dbPath = getDbPath(context)
            val productDb = File(dbPath,PRODUCT_DB)
            productDb.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteMemberDb(context: Context) {
        try {
            val dbPath = getDbPath(context)
            val memberDb  = File(dbPath,MEMBER_DB)
            memberDb.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteActDb(context: Context) {
        try {
            val dbPath = getDbPath(context)
            val actDb  = File(dbPath,ACT_DB)
            actDb.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The source is opened first. If the destination cannot be opened, the source is closed before
     * the exception is rethrown, so no stream is left open.
     */
    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        val inStream = FileInputStream(src)
        val outStream = try { FileOutputStream(dst) } catch (e: IOException) { inStream.close(); throw e }
        try {
            val buffer = ByteArray(1024)
            var len = inStream.read(buffer)
            // The loop stops once read returns -1 at end of file. Each write copies just len
            // bytes, so a short last chunk is not padded.
            while (len > 0) {
                outStream.write(buffer, 0, len)
                len = inStream.read(buffer)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Read and write errors are printed and then rethrown to the caller after both streams
            // are closed in finally.
            throw e
        } finally { // 不管是否出现异常, 都应将资源进行释放
            inStream.close()
            outStream.close()
        }
    }

}
