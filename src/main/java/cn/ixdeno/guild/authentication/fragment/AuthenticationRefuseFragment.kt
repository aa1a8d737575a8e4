/*
 * Shows why verification was refused and offers to try again. newInstance puts the reason in the
 * arguments, receiveParams copies it into reject, and initViews renders it as HTML. The button
 * opens AuthenticationSubmitActivity and finishes the host activity.
 */
package cn.ixdeno.guild.authentication.fragment

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import cn.ixdeno.guild.BaseFragment
import cn.ixdeno.guild.R
import cn.ixdeno.guild.authentication.AuthenticationSubmitActivity

/**
 * 审核拒绝
 */
class AuthenticationRefuseFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_authentication_refuse
    }

    override fun receiveParams(savedInstanceState: Bundle?) {
        val bundle = arguments
        // If the bundle or the key is missing, reject stays null.
        reject = if (bundle != null) bundle.getString(PARAMS_REJECT) else null
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rejectTextView = view?.findViewById<TextView>(R.id.rejectTextView)
        // A null reason clears the text instead of rendering anything.
        rejectTextView?.text = if (reject != null) Html.fromHtml(reject) else null

        val againButton = this.view?.findViewById<TextView>(R.id.againButton)
        againButton?.setOnClickListener(View.OnClickListener {
            // The host is finished after the submit screen starts, so going back does not return
            // to the refusal.
            AuthenticationSubmitActivity.start(activity)
            activity?.finish()
        })
    }


    private var reject: String? = null

    companion object {

        private const val PARAMS_REJECT = "params_reject"

        fun newInstance(reject: String?): AuthenticationRefuseFragment {
            val fragment = AuthenticationRefuseFragment()
            val bundle = Bundle()
            // A null reason leaves the key out, and receiveParams then reads null.
            reject?.let { bundle.putString(PARAMS_REJECT, it) }
            fragment.arguments = bundle
            return fragment
        }
    }

}
