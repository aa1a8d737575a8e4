/*
 * Shows the payment management screen with a titled toolbar and two entries. One entry opens the
 * password change screen and the other opens the password retrieval flow. It keeps no state and
 * only routes taps to those activities' start helpers.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import kotlinx.android.synthetic.main.activity_pay_password_manager.*

/*
    <p>
        支付管理页面
    */


class PayPasswordManagerActivity : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PayPasswordManagerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_password_manager)
        setToolBar(R.id.toolbar, NimToolBarOptions().also { it.titleString = "支付管理" })

        change_superTextView.setOnClickListener {
            PayPasswordChangeActivity.start(this)
        }
        retrieve_superTextView.setOnClickListener {
            PayPasswordRetrieveActivity.start(this)
        }
    }

}
