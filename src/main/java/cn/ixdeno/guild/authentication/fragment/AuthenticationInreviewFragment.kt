/*
 * Gives only the layout id for the in-review state; receiveParams and initViews do nothing, so the
 * screen shows just what that layout holds.
 */
package cn.ixdeno.guild.authentication.fragment

import android.os.Bundle
import cn.ixdeno.guild.BaseFragment
import cn.ixdeno.guild.R

class AuthenticationInreviewFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_authentication_inreview
    }

    /**
     * {@inheritDoc}
     */
    override fun receiveParams(savedInstanceState: Bundle?) {

    }

    /**
     * {@inheritDoc}
     */
    override fun initViews(savedInstanceState: Bundle?) {

    }

    companion object {

        fun newInstance(): AuthenticationInreviewFragment {
            return AuthenticationInreviewFragment()
        }
    }
}
