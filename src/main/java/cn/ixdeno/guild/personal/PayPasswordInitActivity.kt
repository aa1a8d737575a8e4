/*
 * Runs a two-step flow for setting a payment password for the first time, with the activity
 * hosting step fragments in one container and receiving their callbacks. doNext stores the first
 * entry and swaps in the second step. confirm compares the second entry with it and, when they
 * match, sends it to the wallet repository and then opens the wallet screen.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.personal.fragment.PayPasswordSet1Fragment
import cn.ixdeno.guild.personal.fragment.PayPasswordSet2Fragment
import cn.ixdeno.guild.util.makeLongToast
import cn.ixdeno.guild.util.makeShortToast
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_pay_password_change.*

/*
    <p>
    初始化支付密码
    */


class PayPasswordInitActivity : BaseActivity()
    , PayPasswordSet1Fragment.OnFragmentInteractionListener
    , PayPasswordSet2Fragment.OnFragmentInteractionListener {


    //保存第一次设置的密码，用于第二次进行比对
    private var newPassword: String? = null

    companion object {
        fun start(context: Context?) {
            // Because of the null-safe call, a null context does nothing and no screen opens.
            context?.startActivity(Intent(context, PayPasswordInitActivity::class.java))
        }
    }

    override fun doNext(content: String) {
        newPassword = content
        //转到第二步
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrameLayout,
                        PayPasswordSet2Fragment.newInstance())
                .commit()
    }

    override fun confirm(content: String) {
        // content is never null, so if doNext never ran the comparison fails and only the mismatch
        // toast appears. On a mismatch the stored first entry is kept and the user stays on step
        // two.
        if (content != newPassword) {
            makeShortToast("两次输入密码不一致，请重新输入！")
        } else {
            showLoading()
            // The request is disposed at DESTROY, so neither callback runs after the screen is
            // gone. Both callbacks hide the loading view.
            WalletRepository.initPasswordByPayPassword(content)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        makeLongToast(it)
                        dismissLoading()
                        // On success the wallet screen opens and this one finishes, so Back does
                        // not lead to the password steps.
                        WalletActivity.start(this)
                        finish()
                    }, {
                        dismissLoading()
                        handleError(it)
                    })
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_password_change)

        supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrameLayout,
                        PayPasswordSet1Fragment.newInstance())
                .commit()

        cancel_textView.setOnClickListener { onBackPressed() }
    }

}
