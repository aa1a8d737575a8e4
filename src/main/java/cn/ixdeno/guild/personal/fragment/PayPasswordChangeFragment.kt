/*
 * Pay-password screen for changing the password. It reuses the base keypad, sets its own heading
 * and prompt, and forwards each completed six-digit entry to the host activity. The listener is
 * taken from the activity in onAttach and dropped in onDetach, so getContent does nothing while
 * none is held.
 */
package cn.ixdeno.guild.personal.fragment

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import cn.ixdeno.guild.R

class PayPasswordChangeFragment : PayPasswordBaseFragment() {

    private var interactionListener: OnFragmentInteractionListener? = null

    override fun getContent(content: String) {
        if (interactionListener != null) {
            interactionListener!!.onPasswordEntered(content)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_password_change
    }

    /**
     * The base call comes first, so the keypad is wired before the heading and prompt are set.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        view!!.findViewById<TextView>(R.id.titleTextView).text = "修改密码"
        view!!.findViewById<TextView>(R.id.tipsTextView).text = "请输入支付密码，以验证身份"
    }

    override fun receiveParams(savedInstanceState: Bundle?) {

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Checks the hosting activity rather than the context passed in. A host that does not
        // implement the interface leaves the listener null.
        interactionListener = if (activity is OnFragmentInteractionListener) activity as OnFragmentInteractionListener else null
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    interface OnFragmentInteractionListener {
        fun onPasswordEntered(content: String)
    }

    companion object Factory {
        fun newInstance(): PayPasswordChangeFragment {
            return PayPasswordChangeFragment()
        }
    }

}
