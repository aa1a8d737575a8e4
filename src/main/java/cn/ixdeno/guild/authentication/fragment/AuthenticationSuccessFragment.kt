/*
 * Shows a real name and certificate number passed in at creation. newInstance puts each non-null
 * value into the arguments bundle, receiveParams copies them into fields, and initViews writes
 * them into two text views, so receiveParams must run before initViews or the views stay blank.
 */
package cn.ixdeno.guild.authentication.fragment

import android.os.Bundle
import android.widget.TextView
import cn.ixdeno.guild.BaseFragment
import cn.ixdeno.guild.R

/**
 * 认证成功
 */
class AuthenticationSuccessFragment : BaseFragment() {

    /**
     * Null until receiveParams runs; after that it is never null.
     */
    private var realName: String? = null
    private var certypeNumber: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_authentication_success

    override fun initViews(savedInstanceState: Bundle?) {
        // view!! throws if no view exists yet, so this must run only after the layout is
        // inflated.
        view!!.findViewById<TextView>(R.id.nameTextView).text = realName
        view!!.findViewById<TextView>(R.id.idcardTextView).text = certypeNumber
    }

    override fun receiveParams(savedInstanceState: Bundle?) {
        // A missing key, as when newInstance got null, becomes an empty string here.
        realName = arguments?.getString(PARAMS_REAL_NAME) ?: ""
        certypeNumber = arguments?.getString(PARAMS_CERTYPE_NUMBER) ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val PARAMS_REAL_NAME = "params_real_name"
        private const val PARAMS_CERTYPE_NUMBER = "params_certype_number"

        fun newInstance(realName: String?, certypeNumber: String?) =
            AuthenticationSuccessFragment().apply {
                arguments = Bundle().apply {
                    // Null values are left out of the bundle, not stored as null.
                    realName?.let { putString(PARAMS_REAL_NAME, it) }
                    certypeNumber?.let { putString(PARAMS_CERTYPE_NUMBER, it) }
                }
            }
    }
}
