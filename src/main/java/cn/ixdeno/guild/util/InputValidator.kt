/*
 * A password passes at 6 to 18 characters inclusive. A mobile number must be exactly 11 digits
 * beginning with 1, because matches tests the whole string. Null fails both checks.
 */
package cn.ixdeno.guild.util

/**
 * 输入校验.
 */
object InputValidator {

    /** 6-18位密码 */
    fun isValidPassword(password: String?): Boolean = password != null && password.length in 6..18

    /** 11位手机号 */
    fun isValidMobile(mobile: String?): Boolean = mobile != null && mobile.matches(Regex("1\\d{10}"))

    fun isMobile(mobile: String?): Boolean = isValidMobile(mobile)
}
