/*
 * Shows the rejected state of real-name authentication. start carries an optional rejection reason
 * as an intent extra, and onCreate reads it back and passes it to AuthenticationRefuseFragment,
 * which fills the content frame under a titled toolbar. The layout and title are the same as on
 * the in-review screen.
 */
package cn.ixdeno.guild.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.authentication.fragment.AuthenticationRefuseFragment

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions

class AuthenticationRefuseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        val options = NimToolBarOptions()
        options.titleString = "实名认证"
        setToolBar(R.id.toolbar, options)

        // Stays null when no reason was given, since start skips putExtra for a null reason and
        // getStringExtra returns null for a missing key.
        var reject: String? = null
        if (intent != null) {
            reject = intent.getStringExtra(PARAMS_REJECT)
        }
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.contentFrameLayout,
                        AuthenticationRefuseFragment.newInstance(reject))
                .commit()
    }

    companion object {
        private const val PARAMS_REJECT = "params_reject"


        fun start(context: Context, reject: String?) {
            val intent = Intent(context, AuthenticationRefuseActivity::class.java)
            if (reject != null) {
                intent.putExtra(PARAMS_REJECT, reject)
            }
            context.startActivity(intent)
        }
    }
}
