/*
 * Withdraws wallet money to Alipay. On start it loads the withdraw config, whose min and max bound
 * the amount. Tapping the countdown text, once the amount is valid, opens a dialog with an image
 * code fetched under a new random key. Typing the fourth character requests an SMS with that key,
 * the code and the amount, then starts a 60-second countdown. The withdraw button checks the
 * amount again, requires the SMS code and sends both.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.protocol.WithdrawConfigProtocol
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.util.KeyboardUtils
import cn.ixdeno.guild.util.makeLongToast
import cn.ixdeno.guild.util.makeShortToast
import com.afollestad.materialdialogs.MaterialDialog
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.trello.rxlifecycle2.android.ActivityEvent
import okhttp3.ResponseBody
import java.util.UUID

/**
 * 提现: amount within the withdraw config's limits, an SMS code requested behind an image code,
 * then the withdraw request.
 */
class WalletCashActivity : BaseActivity() {

    companion object {
        /**
         * Countdown length in seconds; the timer runs WAIT_COUNT * 1000 ms with a tick every
         * second.
         */
        private const val WAIT_COUNT = 60

        /** The only withdraw account the app binds is Alipay. */
        private const val WITHDRAW_TYPE_ALIPAY = 1

        fun start(context: Context) {
            context.startActivity(Intent(context, WalletCashActivity::class.java))
        }
    }

    /**
     * Null until the config request succeeds, and while null checkAmount skips the range check.
     */
    private var config: WithdrawConfigProtocol? = null
    private var graphicDialog: MaterialDialog? = null
    /**
     * Key of the image code currently shown. Each image load replaces it, so only the latest
     * image's code matches.
     */
    private var verifyCodeKey = ""
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_cash)
        setToolBar(R.id.toolbar, NimToolBarOptions().also { it.titleString = "提现" })

        // The withdraw records are reached only from here.
        findViewById<TextView>(R.id.recordTextView).setOnClickListener { WalletRecordActivity.start(this) }

        val countdownTextView = findViewById<TextView>(R.id.countdownTextView)
        countdownTextView.setOnClickListener {
            // No dialog opens until the amount is valid, because the SMS request carries the
            // amount.
            if (checkAmount() != null) getGraphicVerifyCode()
        }
        countDownTimer = object : CountDownTimer(WAIT_COUNT * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks show whole seconds left, for example 42500 ms shows 42.
                countdownTextView.text = getString(R.string.count_down_time, millisUntilFinished / 1000L)
            }

            override fun onFinish() {
                countdownTextView.setText(R.string.get_verify_code_retry)
                // Re-enables the text that sendSms disabled, so a new code can be requested.
                countdownTextView.isEnabled = true
            }
        }

        findViewById<Button>(R.id.cashButton).setOnClickListener { withdraw() }

        getWithdrawConfig()
    }

    override fun onDestroy() {
        // Stops the timer so onTick no longer writes to a destroyed screen.
        countDownTimer?.cancel()
        graphicDialog?.dismiss()
        super.onDestroy()
    }

    private fun getWithdrawConfig() {
        WalletRepository.getWithdrawConfig()
                .compose(bindUntilEvent<WithdrawConfigProtocol>(ActivityEvent.DESTROY))
                .subscribe({
                    config = it
                    // Shows the same limits that checkAmount checks against.
                    findViewById<TextView>(R.id.limitTextView).text = "单笔提现金额 ${it.minAmount} - ${it.maxAmount} 元"
                }, {
                    handleError(it)
                })
    }

    /**
     * The entered amount, or null after a toast when it is empty or outside the limits.
     */
    private fun checkAmount(): String? {
        val amount = findViewById<EditText>(R.id.amountEditText).text.toString().trim()
        val value = amount.toDoubleOrNull()
        // Blank, non-numeric, zero or negative input is refused; "12.5" passes as 12.5.
        if (value == null || value <= 0) {
            makeShortToast("请输入提现金额！")
            return null
        }
        val limits = config
        // The limits are turned into text and parsed. Without a config they become "null", which
        // parses to null and skips that bound. With min 10 and max 5000, 5 and 6000 are refused
        // and 100 passes.
        val min = "${limits?.minAmount}".toDoubleOrNull()
        val max = "${limits?.maxAmount}".toDoubleOrNull()
        if ((min != null && value < min) || (max != null && value > max)) {
            makeShortToast("单笔提现金额须在 ${limits?.minAmount} - ${limits?.maxAmount} 元之间！")
            return null
        }
        // Returns the trimmed text as entered, not the parsed number, so "100.00" is sent as
        // typed.
        return amount
    }

    private fun getGraphicVerifyCode() {
        // Only one image-code dialog exists at a time; a new tap replaces the old one.
        graphicDialog?.dismiss()
        val dialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_graphic_verify_code, false)
                .build()
        graphicDialog = dialog
        val view = dialog.view
        view.findViewById<View>(R.id.closeImageView)?.setOnClickListener { dialog.dismiss() }
        // Touching the box area opens the keyboard for the input field whose text the four boxes
        // mirror.
        view.findViewById<View>(R.id.inputLayout)?.setOnTouchListener { _, _ ->
            KeyboardUtils.showKeyboard(view.findViewById(R.id.inputEditText))
            true
        }
        view.findViewById<EditText>(R.id.inputEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val boxes = arrayOf(R.id.inputTextView1, R.id.inputTextView2, R.id.inputTextView3, R.id.inputTextView4)
                // Box i shows character i or goes blank, so deleting clears boxes from the end;
                // "ab" fills boxes 1 and 2 and empties 3 and 4.
                for (i in boxes.indices) {
                    view.findViewById<TextView>(boxes[i])?.text = s?.getOrNull(i)?.toString()
                }
                // The fourth character sends the SMS request.
                if (s != null && s.length == 4) {
                    dialog.dismiss()
                    sendSms(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        val refreshImageView = view.findViewById<View>(R.id.refreshImageView)
        refreshImageView?.setOnClickListener { loadGraphicVerifyCode(refreshImageView) }
        dialog.setOnShowListener {
            view.postDelayed({ KeyboardUtils.showKeyboard(view.findViewById(R.id.inputEditText)) }, 200)
            // Each showing loads a new image and key, so a new dialog never goes with an old key.
            loadGraphicVerifyCode(refreshImageView)
        }
        dialog.show()
    }

    /**
     * Each image is requested under a new random key, which the SMS request sends back.
     */
    private fun loadGraphicVerifyCode(refreshView: View?) {
        // The refresh view stays disabled until the image request ends either way, so taps cannot
        // stack requests.
        refreshView?.isEnabled = false
        verifyCodeKey = UUID.randomUUID().toString().replace("-", "")
        WalletRepository.getGraphicVerifyCode(verifyCodeKey)
                .compose(bindUntilEvent<ResponseBody>(ActivityEvent.DESTROY))
                .subscribe({
                    refreshView?.isEnabled = true
                    val bitmap = BitmapFactory.decodeStream(it.byteStream())
                    // The image view is found through graphicDialog, the dialog current when the
                    // image arrives.
                    graphicDialog?.view?.findViewById<ImageView>(R.id.verifyImageView)?.setImageBitmap(bitmap)
                }, {
                    refreshView?.isEnabled = true
                    handleError(it)
                })
    }

    private fun sendSms(code: String) {
        // The amount is checked again because it may have changed while the dialog was open. An
        // invalid amount only toasts and sends nothing.
        val amount = checkAmount() ?: return
        request(WalletRepository.sendSms(verifyCodeKey, code, amount)) {
            makeLongToast(it)
            // The countdown text stays disabled until onFinish, which blocks new SMS requests for
            // 60 seconds.
            findViewById<TextView>(R.id.countdownTextView).isEnabled = false
            countDownTimer?.start()
        }
    }

    private fun withdraw() {
        val amount = checkAmount() ?: return
        val smsCode = findViewById<EditText>(R.id.smsEditText).text.toString().trim()
        if (smsCode.isEmpty()) {
            makeShortToast("请输入短信验证码！")
            return
        }
        // The Alipay type is sent on every withdraw; the reply is shown and the screen closes.
        request(WalletRepository.withdraw(amount, smsCode, WITHDRAW_TYPE_ALIPAY)) {
            makeLongToast(it)
            finish()
        }
    }
}
