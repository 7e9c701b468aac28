/*
 * Splits 18-character weighed-goods barcodes into goods code, price, weight and check digit, and
 * derives the missing money value with BigDecimal. parseWithUnitPrice reads the price field as a
 * unit price and computes the total, while parse reads the same field as the total and computes
 * the unit price. getTotal, calcTotal and calcPrice multiply or divide, truncate to 3 decimals and
 * then round half-up to 2. On failure these three return 0L or an empty string, and parse returns
 * a partly filled WeightCodeInfo instead of throwing.
 */
package com.galrizo.mobile.utils

import com.galrizo.mobile.bean.WeightCodeInfo
import java.math.BigDecimal

object WeightBarcodeParser {
    /**
     * 判断是否是条形码编码的重量数据
     * @param barcode 条形码数据
     * @param prefix 重量字符串前缀
     */
    fun isWeightBarcode(barcode: String, prefix: String = "21"): Boolean {
        // Only the length and the prefix are checked, so an 18-character code starting with "21"
        // passes even if it contains letters.
        if (barcode.isEmpty()) return false
        return barcode.length == 18 && barcode.startsWith(prefix)
    }

    /**
     * Expects at least 18 characters, since substring throws on shorter input. Here the goods code
     * keeps the two-character prefix, unlike parse.
     */
    fun parseWithUnitPrice(barcode: String): WeightCodeInfo {
        val weightCodeInfo = WeightCodeInfo()
        val goodsCode = barcode.substring(0, 7)
        val priceCode = barcode.substring(7, 12)
        val weightCode = barcode.substring(12, 17)
        val verifyCode = barcode.substring(17, 18)

        LogUtils.e("解析生鲜商品:  $goodsCode | $priceCode | $weightCode | $verifyCode")
        LogUtils.e("解析生鲜商品:  $goodsCode | ${priceCode.toLong().toAmount()} | ${weightCode.simpleWeight()} | $verifyCode")
        weightCodeInfo.goodsCode = goodsCode
        weightCodeInfo.price = priceCode.simpleAmount()
        weightCodeInfo.weight = weightCode.simpleWeight().getDoubleValue()
        weightCodeInfo.verifyCode = verifyCode
        weightCodeInfo.amount =
            getTotal(weightCodeInfo.price, weightCodeInfo.weight )//总价
        return weightCodeInfo
    }
    /**
     * Short codes are padded on the right with zeros to 18 characters, so a 16-character code gets
     * its weight and check digit read partly from the padding.
     */
    fun parse(code: String): WeightCodeInfo {
        var paddedCode: String = code
        val sb = StringBuilder(code)

        // 判断缺少的位数
        val lost = 18 - paddedCode.length
        if (paddedCode.length < 18) {
            for (index in 0..<lost) {
                sb.append("0")
            }
            paddedCode = sb.toString()
        }

        val weightCodeInfo = WeightCodeInfo()
        try {
            val flag = paddedCode.substring(0, 2) // 标志位
            // The first two characters are skipped as a flag, so the goods code is only 5
            // characters long.
            val goodsCode = paddedCode.substring(2, 7) // 商品代码
            val priceCode = paddedCode.substring(7, 12) // 价格 || 总价
            val weightCode = paddedCode.substring(12, 17) // 重量
            val verifyCode = paddedCode.substring(17, 18) // 校验位

            LogUtils.e("解析生鲜商品:  $goodsCode | $priceCode | $weightCode | $verifyCode")
            LogUtils.e("解析生鲜商品:  $goodsCode | ${priceCode.toLong().toAmount()} | ${weightCode.simpleWeight()} | $verifyCode")
            weightCodeInfo.goodsCode = goodsCode
            weightCodeInfo.amount = priceCode.simpleAmount()
            weightCodeInfo.weight = weightCode.simpleWeight().getDoubleValue()
            weightCodeInfo.verifyCode = verifyCode
            // The unit price is derived from the total and the weight; a zero weight makes
            // calcPrice fail and return an empty string.
            weightCodeInfo.price = calcPriceLong(weightCodeInfo.amount.toAmount().getDoubleValue(),weightCodeInfo.weight)
        } catch (ignored: Exception) {
        }
        return weightCodeInfo
    }

    /**
     * Example: a price converting to 12.34 and a weight of 1.235 give 15.2399, truncated to 15.239
     * and rounded to 15.24 before converting back. Any exception yields 0L.
     */
    fun getTotal(price:Long,weight:Double): Long {
        try {
            val priceYuan :Double = AmountUtils.changeF2Y(price).getDoubleValue()
            return AmountUtils.changeY2FLong(
                    BigDecimal.valueOf(priceYuan)
                        .multiply(BigDecimal.valueOf(weight))
                        .setScale(3, BigDecimal.ROUND_DOWN)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toDouble()
                        .toString())
        } catch (ignored: Exception) {
        }
        return 0L
    }
  /**
   * Same rounding as getTotal, but on plain values and returned as text, so 2 × 7.5 gives "15.0".
   * An exception yields "".
   */
  fun calcTotal(price: Double, weight: Double): String {
        try {

            return (
                    BigDecimal.valueOf(price)
                        .multiply(BigDecimal.valueOf(weight))
                        .setScale(3, BigDecimal.ROUND_DOWN)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toDouble()
                        .toString())
        } catch (ignored: Exception) {
        }
        return ""
    }
    fun calcPriceLong(total: Double, weight: Double): Long {
        return AmountUtils.changeY2FLong(calcPrice(total, weight))
    }


    // 计算价格
    fun calcPrice(total: Double, weight: Double): String {
        // Example: 15.24 / 1.235 is cut to 12.340 and then rounded to 12.34; division by zero
        // throws and returns "".
        try {
            return BigDecimal.valueOf(total)
                .divide(BigDecimal.valueOf(weight), 3, BigDecimal.ROUND_DOWN)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toDouble()
                .toString()
        } catch (ignored: Exception) {
        }
        return ""
    }
}
