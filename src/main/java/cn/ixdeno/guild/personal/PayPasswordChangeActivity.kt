/*
 * Changes the payment password in three fragment steps: verify the current password, enter a new
 * one, then confirm it. Each fragment reports back through its listener interface, and the
 * activity keeps oldPassword and newPassword in fields between steps. The steps therefore have to
 * run in the order onPasswordEntered, doNext, confirm. Only the first and last steps reach
 * WalletRepository.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.personal.fragment.PayPasswordChangeFragment
import cn.ixdeno.guild.personal.fragment.PayPasswordSet1Fragment
import cn.ixdeno.guild.personal.fragment.PayPasswordSet2Fragment
import cn.ixdeno.guild.util.makeLongToast
import cn.ixdeno.guild.util.makeShortToast
import com.trello.rxlifecycle2.android.ActivityEvent

class PayPasswordChangeActivity : BaseActivity(),
        PayPasswordChangeFragment.OnFragmentInteractionListener,
        PayPasswordSet1Fragment.OnFragmentInteractionListener,
        PayPasswordSet2Fragment.OnFragmentInteractionListener {
    /**
     * Both values stay null until their step runs; confirm passes an empty string in place of a
     * null.
     */
    private var oldPassword: String? = null
    private var newPassword: String? = null

    override fun onPasswordEntered(content: String) {
        // The old password is stored before the server check, so a rejected value is still held
        // until the next attempt overwrites it.
        oldPassword = content
        showLoading()
        WalletRepository.checkPasswordByPayPassword(content)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    hideLoading()
                    // The new-password step is shown only after the server accepts the current
                    // password.
                    supportFragmentManager.beginTransaction().replace(R.id.contentFrameLayout, PayPasswordSet1Fragment.newInstance()).commit()
                }, {
                    hideLoading()
                    handleError(it)
                })
    }
    override fun doNext(content: String) {
        newPassword = content
        supportFragmentManager.beginTransaction().replace(R.id.contentFrameLayout, PayPasswordSet2Fragment.newInstance()).commit()
    }

    override fun confirm(content: String) {
        // For example, "123456" against a stored "123465" shows a toast and returns, staying on
        // the confirm step without sending anything.
        if (content != newPassword) {
            makeShortToast("两次输入密码不一致，请重新输入！")
            return
        }

        showLoading()
        WalletRepository.changePasswordByPayPassword(oldPassword ?: "", newPassword ?: "")
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    // The server's success message is shown before the screen closes.
                    makeLongToast(it)
                    hideLoading()
                    finish()
                }, {
                    hideLoading()
                    handleError(it)
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_password_change)

        val fragment = PayPasswordChangeFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.contentFrameLayout, fragment).commit()

        // The cancel text runs the same handling as the back key.
        findViewById<TextView>(R.id.cancel_textView).setOnClickListener { onBackPressed() }
    }

    companion object {
        /**
         * With a null context nothing is started.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PayPasswordChangeActivity::class.java))
        }
    }
}
