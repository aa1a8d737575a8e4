/*
 * Shows one recharge or withdrawal record passed in through intent extras, picking the toolbar
 * title and fill routine by the type extra. For a recharge with a charge id and status 0, a pay
 * button starts payment through PayButtonListener. The Pingpp result comes back in
 * onActivityResult: success calls EventBusUtils.rechargeSuccess, and any other result shows a
 * toast. A RechargeSuccessEvent delivered on the main thread finishes this activity.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.protocol.RecordProtocol
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.util.makeLongToast
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.pingplusplus.android.Pingpp
import kotlinx.android.synthetic.main.activity_wallet_record_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 充值提现记录详情
 */
class WalletRecordDetailActivity : BaseActivity() {

    companion object {
        const val TYPE_RECHARGE = 1
        const val TYPE_WITHDRAW = 2
        private const val PARAMS_PROTOCOL = "params_protocol"
        private const val PARAMS_TYPE = "params_type"

        /**
         * dataType should be TYPE_RECHARGE or TYPE_WITHDRAW; other values leave the title unset
         * and the fields unfilled, and protocol may be null.
         */
        fun start(context: Context, protocol: RecordProtocol?, dataType: Int) {
            val intent = Intent(context, WalletRecordDetailActivity::class.java)
            intent.putExtra(PARAMS_PROTOCOL, protocol)
            intent.putExtra(PARAMS_TYPE, dataType)
            context.startActivity(intent)
        }

    }

    private var protocol: RecordProtocol? = null
    private var dataType: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_record_detail)
        protocol = intent?.getParcelableExtra(PARAMS_PROTOCOL)
        // A missing extra yields 0, which matches neither branch below.
        dataType = intent?.getIntExtra(PARAMS_TYPE, 0)
        val configs = NimToolBarOptions()
        when (dataType) {
            TYPE_RECHARGE -> {
                configs.titleString = "充值记录详情"
                fillRecharge()
            }
            TYPE_WITHDRAW -> {
                configs.titleString = "提现记录详情"
                fillWithdraw()
            }
        }
        // Called after the when, so the chosen title is already in configs.
        setToolBar(R.id.toolbar, configs)
    }

    /**
     * Status 1 or 2 and status 5 each get their own color; every other status, including a null
     * protocol, gets #333333.
     */
    private fun fillWithdraw() {
        when (protocol?.status) {
            1, 2 -> stateTextView.setTextColor(Color.parseColor("#EA4335"))
            5 -> stateTextView.setTextColor(Color.parseColor("#34A853"))
            else -> stateTextView.setTextColor(Color.parseColor("#333333"))
        }
        stateTextView.text = protocol?.statusText
        numberTextView.text = protocol?.code
        // With no withdrawTime, timeTextView keeps its layout text.
        protocol?.withdrawTime?.let {
            val createTimeText = DateFormat.format("yyyy.MM.dd HH:mm:ss", it)
            timeTextView.text = createTimeText
        }
        amountTextView.text = protocol?.amount
        // The commission row is hidden for both record types.
        commissionChargeRow.visibility = View.GONE
        remarkTextView.text = protocol?.remark
    }

    /**
     * Only status 2 gets a distinct color; 0, 1 and all others use #333333.
     */
    private fun fillRecharge() {
        when (protocol?.status) {
            0 -> stateTextView.setTextColor(Color.parseColor("#333333"))
            1 -> stateTextView.setTextColor(Color.parseColor("#333333"))
            2 -> stateTextView.setTextColor(Color.parseColor("#34A853"))
            else -> stateTextView.setTextColor(Color.parseColor("#333333"))
        }
        stateTextView.text = protocol?.statusText
        numberTextView.text = protocol?.code
        protocol?.rechargeTime?.let {
            val createTimeText = DateFormat.format("yyyy.MM.dd HH:mm:ss", it)
            timeTextView.text = createTimeText
        }
        amountTextView.text = protocol?.amount
        commissionChargeRow.visibility = View.GONE
        remarkTextView.text = protocol?.remark
        // The pay button is set up only when chargeId is non-null; otherwise it keeps its layout
        // state.
        protocol?.chargeId?.let {
            payButton.isEnabled = true
            // Elvis binds tighter than ==, so a null status becomes -1 and hides the button; only
            // status 0 shows it.
            payButton.visibility = if (protocol?.status ?: -1 == 0) View.VISIBLE else View.GONE
            payButton.setOnClickListener(PayButtonListener(it, this))

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            val result: String? = data?.extras?.getString("pay_result")
            // The comparison ignores case and treats a null result as failure.
            if ("success".equals(result, true)) {
                EventBusUtils.rechargeSuccess()
            } else {
                val errorMsg = data?.extras?.getString("error_msg") // 错误信息
                val extraMsg = data?.extras?.getString("extra_msg") // 错误信息
                // Falls back to extra_msg when error_msg is null, empty or whitespace; for
                // example, error_msg " " and extra_msg "x" toast "x".
                if (errorMsg.isNullOrBlank()) {
                    makeLongToast(extraMsg)
                } else {
                    makeLongToast(errorMsg)
                }
            }
        }
    }

    /**
     * Recharge success from any sender closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargeEvent(rechargeSuccessEvent: EventBusUtils.RechargeSuccessEvent) {
        finish()
    }

}
