/*
 * Formats values for display using the default locale's formatters. Money always shows two
 * decimals, and null or unparsable money becomes "0.00".
 */
package cn.ixdeno.guild.util

import java.text.NumberFormat

/**
 * 格式化数字
 */
object NumberUtils {

    private val numberFormat: NumberFormat by lazy{NumberFormat.getInstance() }

    /** 格式化价格 **/
    private val moneyFormat = NumberFormat.getNumberInstance()

    init {
        moneyFormat.maximumFractionDigits = 2
        moneyFormat.minimumFractionDigits = 2
    }

    fun parseMoney(content: String?): String =
            content?.toDoubleOrNull()?.let {
                moneyFormat.format(it)
            } ?: "0.00"

    fun parseMoney(amount: Double?): String =
            amount?.let {
                moneyFormat.format(amount)
            } ?: "0.00"

    /**
     * Text that does not parse as a Long, such as "12a", is returned unchanged. "12345" gets
     * locale grouping, for example "12,345".
     */
    fun parseNumber(content: String?): String? =
            content?.toLongOrNull()?.let {
                numberFormat.format(it)
            } ?: content

    fun parseNumber(content: Int?): String? =
       content?.let {
            numberFormat.format(it)
        }?:content.toString()

}
