/*
 * First step of setting a pay password: shows the shared password-entry layout with first-entry
 * prompts and passes whatever content the base class reports to the host activity's doNext. The
 * listener is taken from the activity in onAttach and cleared in onDetach, so content reported
 * while detached is dropped.
 */
package cn.ixdeno.guild.personal.fragment

import android.content.Context
import android.os.Bundle
import cn.ixdeno.guild.R
import kotlinx.android.synthetic.main.fragment_pay_password_change.*

class PayPasswordSet1Fragment : PayPasswordBaseFragment() {

    private var interactionListener: OnFragmentInteractionListener? = null

    interface OnFragmentInteractionListener {
        fun doNext(content: String)
    }

    override fun getLayoutId(): Int = R.layout.fragment_pay_password_change

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
    }

    override fun receiveParams(savedInstanceState: Bundle?) {
        // Set here rather than in initViews; text is the first-entry prompt.
        titleTextView.text = "设置支付密码"
        tipsTextView.text = "请设置支付密码，用于支付验证"
    }

    override fun getContent(content: String) {
        interactionListener?.doNext(content)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The as? cast yields null when the activity lacks this interface, so entries are then
        // ignored without error.
        interactionListener = activity as? OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    companion object {

        fun newInstance() = PayPasswordSet1Fragment()
    }
}
