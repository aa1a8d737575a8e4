/*
 * The steps run in a fixed order on every call, and the login screen is started last, after the
 * stored TGT and the cached tickets are gone.
 */
package cn.ixdeno.guild.retrofit.login

import android.content.Context
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.login.LoginActivity
import cn.ixdeno.guild.login.LogoutHelper
import cn.ixdeno.guild.retrofit.http.HeaderInterceptor
import cn.ixdeno.guild.util.PreferenceUtils

/**
 * 登录失效, 密码修改或被踢出后回到登录界面: 注销云信, 清除 TGT 和缓存的 ST, 打开登录界面 (被踢出时提示下线通知).
 */
object LoginRedirector {

    /**
     * There is no JvmOverloads, so Java callers see only the two-argument form and must pass
     * kickOut themselves. Kotlin callers may omit it to get false.
     */
    @JvmStatic
    fun redirectToLogin(context: Context, kickOut: Boolean = false) {
        LogoutHelper.logout()
        PreferenceUtils.setPrefString(context, PreferenceConstant.KEY_BASIC_TGT, "")
        HeaderInterceptor.clearCache()
        LoginActivity.startKickOut(context, kickOut)
    }
}
