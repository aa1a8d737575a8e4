/*
 * Builds a non-cancelable "login expired" alert whose only button, OK, passes the builder's
 * context to LoginRedirector, so closing the dialog always leads to the login redirect.
 */
package cn.ixdeno.guild.dialog

import android.app.AlertDialog
import android.content.Context
import cn.ixdeno.guild.R
import cn.ixdeno.guild.retrofit.login.LoginRedirector

/**
 * 登录状态失效弹窗
 */
class LoginInvalidDialog constructor(context: Context) : AlertDialog.Builder(context, R.style.dialogTheme){

    init {
        setTitle("登录状态过期")
        setCancelable(false)
        setPositiveButton("确定"){
            _, _ ->
            okClick()
        }
    }

    private fun okClick(){
        LoginRedirector.redirectToLogin(context)
    }

}
