/*
 * Confirming step of setting a pay password: it uses the same layout and attach/detach listener
 * handling as the first step, but shows a re-entry prompt and hands the entered content to the
 * host activity's confirm instead of doNext.
 */
package cn.ixdeno.guild.personal.fragment

import android.content.Context
import android.os.Bundle
import cn.ixdeno.guild.R
import kotlinx.android.synthetic.main.fragment_pay_password_change.*

class PayPasswordSet2Fragment : PayPasswordBaseFragment() {

    private var interactionListener: OnFragmentInteractionListener? = null

    interface OnFragmentInteractionListener {
        fun confirm(content: String)
    }

    override fun getLayoutId(): Int = R.layout.fragment_pay_password_change

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
    }

    override fun receiveParams(savedInstanceState: Bundle?) {
        titleTextView.text = "设置支付密码"
        tipsTextView.text = "请再次填写支付密码以确认"
    }

    override fun getContent(content: String) {
        interactionListener?.confirm(content)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement this class's own OnFragmentInteractionListener, a different type
        // from the first step's, or confirm is never called.
        interactionListener = activity as? OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    companion object {

        fun newInstance() = PayPasswordSet2Fragment()
    }
}
