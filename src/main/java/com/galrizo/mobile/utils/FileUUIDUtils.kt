/*
 * Computes a file's MD5 or SHA hex digest. The two public getters pass a UUIDConstants value to
 * one private routine, which picks the algorithm, streams the file into it in 8192-byte chunks and
 * formats the result as lowercase hex. An unavailable algorithm or a missing file gives an empty
 * string instead of an exception.
 */
package com.galrizo.mobile.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object FileUUIDUtils {
    /**
     * 获取文件MD5值
     */
    fun getFileMD5(file: File): String {
        return getSHAOrMD5(file, UUIDConstants.UUID_MD5)
    }
    fun getFileSHA(file: File): String {
        return getSHAOrMD5(file, UUIDConstants.UUID_SHA)
    }
    /**
     * Any tag other than UUID_SHA selects MD5, and "SHA" is the standard Java name for SHA-1,
     * whose 20-byte digest pads to 40 hex characters.
     */
    private fun getSHAOrMD5(file: File, @UUIDConstants.ServiceType tag: Int): String {
        var fis: FileInputStream? = null
        val buffer = ByteArray(8192)
        var len: Int
        return try {
            val digest: MessageDigest = try {
                if (tag == UUIDConstants.UUID_SHA) {
                    MessageDigest.getInstance("SHA")
                } else {
                    MessageDigest.getInstance("MD5")
                }
            } catch (e: NoSuchAlgorithmException) {
                return ""
            }
            fis = FileInputStream(file)
            // read returns -1 at end of file, and only the len bytes actually read from a final
            // partial chunk are fed to the digest.
            while (fis.read(buffer).also { len = it } != -1) {
                digest.update(buffer, 0, len)
            }
            // Signum 1 keeps the digest positive; the hex is padded with leading zeros to the
            // digest's full length, 32 characters for MD5.
            val bigInt = BigInteger(1, digest.digest())
            String.format("%0${digest.digestLength * 2}x", bigInt)
        } catch (e: FileNotFoundException) {
            ""
        } finally {
            // Close errors are swallowed, so a digest already computed is still returned, while
            // read errors other than FileNotFoundException still propagate after the close.
            try {
                fis?.close()
            } catch (e: IOException) {
            }
        }
    }
    class UUIDConstants {
        companion object {
            const val UUID_SHA = 1
            const val UUID_MD5 = 2
        }
        @Retention(AnnotationRetention.RUNTIME)
        annotation class ServiceType
    }
}
