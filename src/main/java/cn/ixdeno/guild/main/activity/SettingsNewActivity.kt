/*
 * Settings screen whose single button logs out through LoginRedirector and then closes this screen
 * and the ones below it in the task.
 */
package cn.ixdeno.guild.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.retrofit.login.LoginRedirector
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions

/**
 * 设置: 退出登录.
 */
class SettingsNewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_new)
        setToolBar(R.id.toolbar, NimToolBarOptions().also { it.titleId = R.string.settings_title })

        findView<View>(R.id.logoutButton).setOnClickListener { logout() }
    }

    /** 注销云信, 清除 TGT 和 ST, 打开登录界面. */
    private fun logout() {
        // Login starts first. finishAffinity closes only this screen and those below it, so the
        // new login screen above them stays open.
        LoginRedirector.redirectToLogin(this)
        // 关闭主界面和本界面, 返回键不再回到已注销的界面
        finishAffinity()
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, SettingsNewActivity::class.java))
        }
    }
}
