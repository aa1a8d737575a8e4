/*
 * Runs the recharge screen. onCreate wires the record link and the button, then requests the
 * config. The config's callback builds one radio button per amount and per channel, storing each
 * value in the button's tag, and only then enables the button. recharge() reads both tags back,
 * asks the server for a charge and passes the charge's string form to Pingpp. The payment outcome
 * then either closes the screen or shows an error.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.util.makeLongToast
import cn.ixdeno.guild.util.makeShortToast
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.pingplusplus.android.Pingpp

/**
 * 充值: the amounts and pay channels come from the recharge config; the charge made by the server
 * is handed to the payment SDK, whose result arrives in onActivityResult.
 */
class WalletRechargeActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletRechargeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_recharge)
        setToolBar(R.id.toolbar, NimToolBarOptions().also { it.titleString = "充值" })

        // The recharge records are reached only from here.
        findViewById<TextView>(R.id.recordTextView).setOnClickListener {
            WalletRecordActivity.start(this, WalletRecordActivity.RECORD_TYPE_RECHARGE)
        }
        // Disabled (in the layout) until the config has filled both choices.
        findViewById<Button>(R.id.rechargeButton).setOnClickListener { recharge() }

        getRechargeConfig()
    }

    private fun getRechargeConfig() {
        request(WalletRepository.getRechargeConfig()) {
            // Each amount is labelled with the yuan sign, so 50 becomes "50元" with tag 50. A null
            // list leaves the group empty.
            fillOptions(findViewById(R.id.amountRadioGroup), it.amounts?.map { amount -> "${amount}元" to amount })
            fillOptions(findViewById(R.id.channelRadioGroup), it.channels?.map { channel -> (channel.name ?: "") to channel.value })
            // The button is enabled even if either list was null or empty; in that case recharge()
            // finds nothing checked and shows a toast.
            findViewById<Button>(R.id.rechargeButton).isEnabled = true
        }
    }

    /**
     * One radio button per option, its value kept in the tag; the first one is checked.
     */
    private fun fillOptions(group: RadioGroup, options: List<Pair<String, Int>>?) {
        // Clearing first means a second fill replaces the options instead of adding to them.
        group.removeAllViews()
        options?.forEach {
            val button = RadioButton(this)
            button.text = it.first
            button.tag = it.second
            group.addView(button)
        }
        (group.getChildAt(0) as? RadioButton)?.isChecked = true
    }

    /**
     * Null when no button is checked or the tag is not an Int.
     */
    private fun checkedValue(group: RadioGroup): Int? =
            group.findViewById<RadioButton>(group.checkedRadioButtonId)?.tag as? Int

    private fun recharge() {
        val amount = checkedValue(findViewById(R.id.amountRadioGroup))
        val channel = checkedValue(findViewById(R.id.channelRadioGroup))
        if (amount == null || channel == null) {
            makeShortToast("请选择充值金额和支付方式！")
            return
        }
        request(WalletRepository.recharge(amount, channel)) {
            Pingpp.createPayment(this, it.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            val result: String? = data?.extras?.getString("pay_result")
            // The comparison ignores case, and a null or missing result counts as failure.
            if ("success".equals(result, true)) {
                EventBusUtils.rechargeSuccess()
                finish()
            } else {
                val errorMsg = data?.extras?.getString("error_msg")
                val extraMsg = data?.extras?.getString("extra_msg")
                // Falls back to extra_msg only when error_msg is null or blank.
                makeLongToast(if (errorMsg.isNullOrBlank()) extraMsg else errorMsg)
            }
        }
    }
}
