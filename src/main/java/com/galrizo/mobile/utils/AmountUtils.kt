package com.galrizo.mobile.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Money is kept in fen (integer) and shown in yuan with two decimals, e.g. 1250 <-> "12.50".
 */
object AmountUtils {

    fun changeF2Y(amount: Long): String = BigDecimal.valueOf(amount).movePointLeft(2).toPlainString()

    /**
     * Fen text, as the order beans carry it. Null, "null" or text that does not parse counts as 0.
     */
    fun changeF2Y(amount: String?): String = changeF2Y(amount.toLongValue())

    /**
     * Yuan text to fen, rounded half-up past the second decimal. Empty or unparsable text gives 0.
     */
    fun changeY2FLong(amount: String): Long = try {
        BigDecimal(amount.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toLong()
    } catch (e: Exception) {
        0L
    }

    fun changeY2F(amount: String): String = changeY2FLong(amount).toString()

    /**
     * part as a percentage of base, e.g. (1000, 800) gives "80.00". A zero base throws.
     */
    fun divideDiscount(base: Long, part: Long, scale: Int = 2): String =
        BigDecimal.valueOf(part).movePointRight(2).divide(BigDecimal.valueOf(base), scale, RoundingMode.HALF_UP).toPlainString()

    /**
     * amount times discount, rounded half-up to a whole number.
     */
    fun discount(amount: Long, discount: Double): Long =
        BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(discount)).setScale(0, RoundingMode.HALF_UP).toLong()

    /**
     * real as a fraction of origin, to two decimals, e.g. (1000, 850) gives 0.85. A zero origin gives 1.0.
     */
    fun calcDiscount(origin: Long, real: Long): Double =
        if (origin == 0L) 1.0 else BigDecimal.valueOf(real).divide(BigDecimal.valueOf(origin), 2, RoundingMode.HALF_UP).toDouble()
}
