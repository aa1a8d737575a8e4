/*
 * Collects the old password and a new password typed twice, checks them in order, and passes the
 * pair to the host activity. The activity becomes the listener in onAttach only if it implements
 * the nested interface, and onDetach clears it again. Without such a host, a form that passes
 * every check does nothing. Eye icons show or hide the two new-password fields, and the forgot
 * link is wired up but hidden.
 */
package cn.ixdeno.guild.personal.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import cn.ixdeno.guild.BaseFragment
import cn.ixdeno.guild.R
import cn.ixdeno.guild.login.RetrieveActivity
import cn.ixdeno.guild.util.InputValidator
import cn.ixdeno.guild.util.ViewHelper
import cn.ixdeno.guild.util.makeShortToast
import kotlinx.android.synthetic.main.fragment_change_password1.*

class ChangePassword1Fragment : BaseFragment() {

    // Stays null unless the host activity implements OnFragmentInteractionListener, so doNext is
    // skipped while it is null.
    private var mListener: OnFragmentInteractionListener? = null

    override fun getLayoutId(): Int = R.layout.fragment_change_password1

    override fun initViews(savedInstanceState: Bundle?) {
        passwordDisplayView.setOnClickListener {
            ViewHelper.showOrHidePassword(passwordEditText, passwordDisplayView)
        }

        passwordAgainDisplayView.setOnClickListener {
            ViewHelper.showOrHidePassword(passwordAgainEditText, passwordAgainDisplayView)
        }

        forgetTextView.setOnClickListener { activity?.let { RetrieveActivity.start(it) } }
        forgetTextView.visibility = View.GONE

        okButton.setOnClickListener {
            changePassword()
        }
    }

    override fun receiveParams(savedInstanceState: Bundle?) {
    }

    // Checks stop at the first failure, which shows a toast and focuses the field at fault. The
    // old password is only checked for being blank, while the new one must also pass
    // InputValidator. Text is never trimmed, so an entry of only spaces is rejected but " abc123"
    // is kept as typed.
    private fun changePassword() {
        val oldPassword = oldPasswordEditText.text.toString()
        if (oldPassword.isBlank()) {
            makeShortToast("请输入旧密码！")
            oldPasswordEditText.requestFocus()
            return
        }
        val newPassword = passwordEditText.text.toString()
        if (newPassword.isBlank()) {
            makeShortToast("请输入新密码！")
            passwordEditText.requestFocus()
            return
        }
        if (!InputValidator.isValidPassword(newPassword)) {
            makeShortToast("请输入6-18位新密码！")
            passwordEditText.requestFocus()
            return
        }
        val newPasswordAgain = passwordAgainEditText.text.toString()
        if (newPasswordAgain.isBlank()) {
            makeShortToast("请再次输入新密码！")
            passwordAgainEditText.requestFocus()
            return
        }
        // This is an exact match, so "secret1" against "secret2" fails here and focus moves to the
        // repeat field.
        if (newPassword != newPasswordAgain) {
            makeShortToast("两次输入密码不一致，请重新输入！")
            passwordAgainEditText.requestFocus()
            return
        }
        mListener?.doNext(oldPassword, newPassword)
    }

    // The host is checked with an is test, so an activity that does not implement the interface
    // attaches without error but leaves mListener null.
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnFragmentInteractionListener) {
            mListener = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    // The host activity implements this to carry out the change with the checked values.
    interface OnFragmentInteractionListener {
        fun doNext(oldPassword: String, newPassword: String)
    }

    companion object {

        fun newInstance(): ChangePassword1Fragment {
            return ChangePassword1Fragment()
        }
    }
}
