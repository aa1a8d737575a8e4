/*
 * Hosts a two-step password change in one container. Step one's fragment calls doNext through its
 * listener interface with the old and new passwords, and the activity swaps in step two's fragment
 * built from those two values.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.personal.fragment.ChangePassword1Fragment
import cn.ixdeno.guild.personal.fragment.ChangePassword2Fragment
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions

class ChangePasswordActivity : BaseActivity(), ChangePassword1Fragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        val options = NimToolBarOptions()
        options.titleString = "修改密码"
        setToolBar(R.id.toolbar, options)

        // This runs on every creation without checking savedInstanceState, so the flow always
        // restarts at step one.
        supportFragmentManager.beginTransaction().replace(R.id.contentFrameLayout, ChangePassword1Fragment.newInstance()).commit()
    }

    override fun doNext(oldPassword: String, newPassword: String) {
        // The transaction is not added to the back stack, so pressing back from step two leaves
        // the activity rather than returning to step one.
        supportFragmentManager.beginTransaction().replace(R.id.contentFrameLayout, ChangePassword2Fragment.newInstance(oldPassword, newPassword)).commit()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }
}
