/*
 * Shows the in-review state of real-name authentication: the activity sets the shared
 * authentication layout under a titled toolbar and fills its content frame with an
 * AuthenticationInreviewFragment. The companion start method launches it from any Context with no
 * extras.
 */
package cn.ixdeno.guild.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.authentication.fragment.AuthenticationInreviewFragment

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions

class AuthenticationInreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        val options = NimToolBarOptions()
        options.titleString = "实名认证"
        setToolBar(R.id.toolbar, options)

        // replace runs on every onCreate, including after recreation, so a fragment restored by
        // the manager is swapped for a fresh instance.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.contentFrameLayout, AuthenticationInreviewFragment.newInstance())
                .commit()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AuthenticationInreviewActivity::class.java)
            context.startActivity(intent)
        }
    }
}
