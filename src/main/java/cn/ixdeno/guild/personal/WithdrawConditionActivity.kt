/*
 * Shows the withdrawal conditions passed in through the intent, adding one row to a vertical
 * layout for each recognised condition and letting the user go and satisfy it. initViews reads the
 * protocol list, records each pass flag in isRealAuth or isBindAlipay, and inflates a row for each
 * "real_auth" or "bind_alipay" entry. It skips any other type. The real-name row asks
 * MemberRepository for the certification status and then opens one of four authentication screens.
 * The Alipay row opens ChangeAlipayActivity, but only once real-name authentication has passed.
 * onRefreshEvent updates the Alipay row, and when both flags are true it moves on to
 * WalletCashActivity and closes this screen.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.authentication.AuthenticationInreviewActivity
import cn.ixdeno.guild.authentication.AuthenticationRefuseActivity
import cn.ixdeno.guild.authentication.AuthenticationSubmitActivity
import cn.ixdeno.guild.authentication.AuthenticationSuccessActivity
import cn.ixdeno.guild.repository.MemberRepository
import cn.ixdeno.guild.protocol.CertifyStatusProtocol
import cn.ixdeno.guild.protocol.WithdrawConditionProtocol
import cn.ixdeno.guild.util.DensityUtil
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.util.makeShortToast
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_withdraw_condition.*
import kotlinx.android.synthetic.main.layout_item_withdraw_condition.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithdrawConditionActivity : BaseActivity() {
    /**
     * Null when the activity is started without the extra, in which case initViews adds no rows at
     * all.
     */
    private var withdrawConditionProtocol: WithdrawConditionProtocol? = null

    /**
     * Both flags stay false until a matching list item sets them, and onRefreshEvent needs both to
     * be true before it leaves the screen.
     */
    private var isRealAuth = false
    private var isBindAlipay = false

    /**
     * Kept so that onRefreshEvent can relabel the Alipay button later. If the list has no
     * bind_alipay item it stays null, and that update does nothing.
     */
    private var alipayBindView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_condition)

        withdrawConditionProtocol =
                intent?.getParcelableExtra<WithdrawConditionProtocol>(PARAMS_CONDITION)

        val options = NimToolBarOptions()
        options.titleString = "提现条件"
        setToolBar(R.id.toolbar, options)

        // Runs after setContentView because conditionLayout is taken from the inflated layout.
        initViews()
    }

    private fun initViews() {
        // Clearing first stops repeated calls from stacking duplicate rows.
        conditionLayout.removeAllViews()

        // Rows appear in list order. A duplicated type adds a second row, and its isPass
        // overwrites the earlier flag.
        withdrawConditionProtocol?.list?.forEach { item ->
            when (item.type) {
                "real_auth" -> {
                    isRealAuth = item.isPass
                    // Each condition row is preceded by a 20dp full-width spacer.
                    conditionLayout.addView(
                            Space(this),
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.DimensionHelper.dp2px(this, 20f)
                            )
                    )

                    // Passing the parent with attachToRoot set to false gives the row the
                    // container's layout params without adding it yet. The row is added after it
                    // has been filled in.
                    val itemView =
                            this.layoutInflater.inflate(R.layout.layout_item_withdraw_condition, conditionLayout, false)
                    itemView?.headImageView?.setImageResource(R.drawable.image_condition_realname)
                    itemView?.titleTextView?.text = item.name
                    itemView?.currentTextView?.text = item.value

                    val operationTextView = itemView?.operationTextView
                    // The listener is attached in both cases, but disabling the view below stops
                    // it from firing once the condition has passed.
                    operationTextView?.setOnClickListener {
                        getCertifyStatus()
                    }

                    if (item.isPass) {
                        operationTextView?.text = "已认证"
                        operationTextView?.isEnabled = false
                    } else {
                        operationTextView?.text = "去认证"
                        operationTextView?.isEnabled = true
                    }

                    conditionLayout.addView(itemView)
                }
                "bind_alipay" -> {
                    isBindAlipay = item.isPass
                    conditionLayout.addView(
                            Space(this),
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.DimensionHelper.dp2px(this, 20f)
                            )
                    )

                    val itemView =
                            this.layoutInflater.inflate(R.layout.layout_item_withdraw_condition, conditionLayout, false)
                    itemView?.headImageView?.setImageResource(R.drawable.image_condition_alipay)
                    itemView?.titleTextView?.text = item.name
                    itemView?.currentTextView?.text = item.value

                    // Unlike the real-name row, this view is kept in a field so that it can be
                    // changed after the list has been built.
                    alipayBindView = itemView?.operationTextView
                    alipayBindView?.setOnClickListener {
                        // isRealAuth is read at click time, so the check uses the flag set by the
                        // latest initViews.
                        if (isRealAuth)
                            ChangeAlipayActivity.start(this)
                        else
                            makeShortToast("请先完成实名认证！")
                    }

                    if (item.isPass) {
                        alipayBindView?.text = "已绑定"
                        alipayBindView?.isEnabled = false
                    } else {
                        alipayBindView?.text = "去绑定"
                        alipayBindView?.isEnabled = true
                    }

                    conditionLayout.addView(itemView)
                }
                else -> {
                }
            }
        }
    }

    private fun getCertifyStatus() {
        // Each path of the subscription calls hideLoading, so the loading indicator is always
        // dismissed once a result or an error arrives.
        showLoading()

        MemberRepository.getCertifyStatus()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Consumer<CertifyStatusProtocol> {
                    override fun accept(protocol: CertifyStatusProtocol) {
                        hideLoading()
                        // States 2 and 3 each open their own screen, and the refusal screen also
                        // gets protocol.reject. Any other state is split by realAuthLevel: level 3
                        // opens the submit screen, while level 4 or higher opens the success
                        // screen.
                        if (protocol.state == 2) {
                            AuthenticationInreviewActivity.start(this@WithdrawConditionActivity)
                        } else if (protocol.state == 3) {
                            AuthenticationRefuseActivity.start(this@WithdrawConditionActivity, protocol.reject)
                        } else {
                            if (protocol.realAuthLevel < 4)
                                AuthenticationSubmitActivity.start(this@WithdrawConditionActivity)
                            else
                                AuthenticationSuccessActivity.start(this@WithdrawConditionActivity)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        hideLoading()
                        handleError(throwable)
                    }
                })
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(refreshEvent: EventBusUtils.RefreshEvent) {
        // type 2: the Alipay account has been bound
        if (refreshEvent.type == 2) {
            isBindAlipay = true
            alipayBindView?.text = "已绑定"
            alipayBindView?.isEnabled = false
        }

        // Checked for every event type, not only type 2. isRealAuth is set only in initViews, so a
        // refresh event cannot make it true by itself.
        if (isRealAuth && isBindAlipay) {
            WalletCashActivity.start(this)
            finish()
        }
    }

    companion object {
        /**
         * The same key is used by start to write the extra and by onCreate to read it back.
         */
        private val PARAMS_CONDITION = "params_condition"

        /**
         * Callers must supply the protocol, because onCreate reads it back as a Parcelable extra.
         */
        fun start(context: Context, protocol: WithdrawConditionProtocol) {
            val intent = Intent(context, WithdrawConditionActivity::class.java)
            intent.putExtra(PARAMS_CONDITION, protocol)
            context.startActivity(intent)
        }
    }
}
