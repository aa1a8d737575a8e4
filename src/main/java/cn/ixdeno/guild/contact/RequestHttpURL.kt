/*
 * Collects the fixed web addresses the app uses: hosted HTML pages for agreements and help, each
 * labelled by its Chinese comment, and the base address for wallet payments.
 */
package cn.ixdeno.guild.contact

object RequestHttpURL {
    /** 协议：注册 */
    const val HTML_AGREEMENT_REGISTER = "https://cdn.provider.example/sso/h5/register-agreement.html"
    /** 帮助：认证样例 */
    const val HTML_AUTHENTICATION_SAMPLE = "https://cdn.provider.example/sso/h5/auth-demo.html"
    /** 帮助：如何使用 */
    const val HTML_APP_HELP = "https://cdn.provider.example/union/h5/help.html"
    /** 协议：续期协议 */
    const val HTML_AGREEMENT_RENEWAL = "https://cdn.provider.example/union/h5/renew-agreement.html"
    /** 协议：充值 */
    const val HTML_AGREEMENT_RECHARGE = "https://cdn.provider.example/union/h5/recharge.html"
    /** 帮助：星级规则*/
    const val HTML_STAR_LEVEL_RULE = "https://cdn.provider.example/union/h5/star-level-rule.html"
    /** 帮助：签到规则*/
    const val HTML_SIGN_RULE = "https://cdn.provider.example/union/h5/sign-in-rule.html"

    // 缴费支付
    const val WALLET_PAY_URL = "https://pay.vendor.example/api/v1/pay/payment/"
}
