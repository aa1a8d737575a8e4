/*
 * Runs a three-step payment password retrieval: a code-entry fragment, then two password-entry
 * fragments, each swapped into the same container. Each fragment callback stores its input in a
 * field and replaces the fragment with the next step, so getSmsCode, doNext and confirm are
 * expected in that order. confirm sends the stored code and the matching password to the wallet
 * repository and closes the screen on success.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.personal.fragment.PayPasswordRetrieveFragment
import cn.ixdeno.guild.personal.fragment.PayPasswordSet1Fragment
import cn.ixdeno.guild.personal.fragment.PayPasswordSet2Fragment
import cn.ixdeno.guild.util.makeLongToast
import cn.ixdeno.guild.util.makeShortToast
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_pay_password_change.*

/*
    <p>
        支付密码找回
    */

class PayPasswordRetrieveActivity : BaseActivity()
        , PayPasswordRetrieveFragment.OnFragmentInteractionListener
        , PayPasswordSet1Fragment.OnFragmentInteractionListener
        , PayPasswordSet2Fragment.OnFragmentInteractionListener {

    //获取验证码页面传入的内容
    private var smsCode: String? = null

    //第一次设置的密码，用于第二次进行比对
    private var newPassword: String? = null

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PayPasswordRetrieveActivity::class.java))
        }
    }

    // The text from the code screen is stored in smsCode, and that is the value later passed
    // as the first argument.
    override fun getSmsCode(content: String) {
        smsCode = content
        //跳转到第一步
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrameLayout,
                        PayPasswordSet1Fragment.newInstance())
                .commit()
    }

    // The first password entry is stored in newPassword, and that is what confirm compares against.
    override fun doNext(content: String) {
        newPassword = content
        //转到第二步
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrameLayout,
                        PayPasswordSet2Fragment.newInstance())
                .commit()
    }

    override fun confirm(content: String) {
        // If the two entries differ, nothing is sent and the user can retype on step two. Because
        // content is never null, a missing first entry also leads here.
        if (content != newPassword) {
            makeShortToast("两次输入密码不一致，请重新输入！")
        } else {
            showLoading()
            // Reaching this branch means newPassword equals content and is not null, so its
            // fallback is never used. smsCode uses its fallback only if getSmsCode did not run.
            WalletRepository.retrievePasswordByPayPassword(smsCode ?: "", newPassword ?: "")
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        makeLongToast(it)
                        dismissLoading()
                        // Unlike the init flow, success only closes this screen and opens nothing
                        // new.
                        finish()
                    }, {
                        dismissLoading()
                        handleError(it)
                    })
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same layout as the init flow, which supplies the contentFrameLayout container
        // and cancel_textView.
        setContentView(R.layout.activity_pay_password_change)

        supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrameLayout,
                        PayPasswordRetrieveFragment.newInstance())
                .commit()

        // Cancel acts like the Back key.
        cancel_textView.setOnClickListener { onBackPressed() }
    }

}
