/*
 * Shows the verified identity after real-name authentication succeeds. onCreate opens a loading
 * dialog, requests the certification status from MemberRepository and, on success, writes the real
 * name and the certificate number into two text views. The subscription is bound to the DESTROY
 * event, so a reply that arrives after the activity is destroyed is not delivered and never
 * touches released views.
 */
package cn.ixdeno.guild.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.MemberRepository

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions

import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_authentication_success.*

class AuthenticationSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_success)

        val options = NimToolBarOptions()
        options.titleString = "实名认证"
        setToolBar(R.id.toolbar, options)
        // The loading dialog shows while the request runs and closes in both callbacks.
        dialogShow()

        MemberRepository
                .getCertifyStatus()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({ protocol ->

                    dialogDismiss()
                    // nameTextView and idcardTextView are synthetic accessors for views in
                    // activity_authentication_success, usable only after the setContentView call
                    // above.
                    nameTextView.text = protocol.realName
                    idcardTextView.text = protocol.certypeNumber

                }, { throwable ->
                    dialogDismiss()
                    // The error is passed on only after the dialog has been dismissed, so the
                    // dialog never stays open on failure.
                    checkError(throwable)
                })
    }

    companion object {
        private const val PARAMS_STATUS_PROTOCOL = "params_status_protocol"

        fun start(context: Context) {
            val intent = Intent(context, AuthenticationSuccessActivity::class.java)
            context.startActivity(intent)
        }
    }

}
