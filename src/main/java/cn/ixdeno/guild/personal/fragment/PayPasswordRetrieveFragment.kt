/*
 * Runs the forgot-pay-password screen. Tapping the countdown label opens an image-captcha dialog,
 * and typing four characters sends that answer with a random key to WalletRepository to request an
 * SMS code. After a successful send, a 60-second CountDownTimer keeps the label disabled and shows
 * the remaining seconds, then re-enables it for a retry. The key links each captcha image to the
 * later SMS request, so each image fetch overwrites the key. Content passed to getContent goes to
 * the hosting activity, and every network subscription is dropped at DESTROY_VIEW.
 */
package cn.ixdeno.guild.personal.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.util.KeyboardUtils
import cn.ixdeno.guild.util.makeLongToast
import com.afollestad.materialdialogs.MaterialDialog
import com.trello.rxlifecycle2.android.FragmentEvent
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_pay_password_retrieve.*
import okhttp3.ResponseBody

/**
 * 忘记密码
 */
class PayPasswordRetrieveFragment : PayPasswordBaseFragment() {

    /** 忘记密码流程 - 交互监听 */
    interface OnFragmentInteractionListener {
        // 获取手机验证码
        fun getSmsCode(content: String)
    }

    /**
     * Forwards the content to the hosting activity. It is silently skipped when the activity does
     * not implement the listener or the fragment is detached.
     */
    override fun getContent(content: String) {
        interactionListener?.getSmsCode(content)
    }

    companion object {

        /**
         * Becomes 60 * 1000L = 60000 ms of total countdown, with a tick every 1000 ms.
         */
        private const val WAIT_COUNT = 60 // 单位: 秒

        /**
         * 返回实例
         */
        fun newInstance(): PayPasswordRetrieveFragment = PayPasswordRetrieveFragment()
    }

    /**
     * Stays null until onCreate. It is started only by a successful sendSms and cancelled in
     * onDestroyView, so its callbacks never touch a destroyed view.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Non-null only between onAttach and onDetach, and only when the activity implements the
     * interface.
     */
    private var interactionListener: OnFragmentInteractionListener? = null

    override fun getLayoutId(): Int = R.layout.fragment_pay_password_retrieve

    override fun receiveParams(savedInstanceState: Bundle?) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // 应用键盘
        number_textView1.inputType = InputType.TYPE_CLASS_PHONE
        number_textView2.inputType = InputType.TYPE_CLASS_PHONE
        number_textView3.inputType = InputType.TYPE_CLASS_PHONE
        number_textView4.inputType = InputType.TYPE_CLASS_PHONE
        number_textView5.inputType = InputType.TYPE_CLASS_PHONE
        number_textView6.inputType = InputType.TYPE_CLASS_PHONE

        // 标题
        titleTextView.text = "忘记密码"
        // 操作提示
        tipsTextView.text = "请输入短信验证码，以验证身份"
        // 获取验证按钮
        countdownTextView.setText(R.string.get_verify_code)
        // Each tap rebuilds the whole captcha dialog rather than reopening an old one.
        countdownTextView.setOnClickListener { getGraphicVerifyCode() }
        countdownTextView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 倒计时, 每隔1秒调用onTick()
        countDownTimer = object : CountDownTimer(WAIT_COUNT * 1000L, 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                countdownTextView.isEnabled = false
                // Integer division truncates. For example, 59400 ms left shows 59. Disabling here
                // on every tick keeps the label unclickable for the whole countdown.
                countdownTextView.text = getString(R.string.count_down_time, millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // The label becomes clickable again only here or when sendSms fails.
                countdownTextView.setText(R.string.get_verify_code_retry)
                countdownTextView.isEnabled = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 销毁倒计时
        countDownTimer?.cancel()
    }

    /////// 以下是 忘记密码 功能相关代码 ///////

    // 组件 - 图片验证码对话框
    private var graphicDialog: MaterialDialog? = null
    // KEY
    private var verifyCodeKey = ""
    // VALUE
    private var verifyCode = ""

    /**
     * 弹出图片验证码对话框
     */
    private fun getGraphicVerifyCode() {
        /// 图片验证码逻辑 ///

        // 弹窗 - 图片验证码对话框
        graphicDialog?.dismiss()
        // The previous dialog is dismissed first so an old dialog's listeners cannot fire
        // alongside the new one's. If the fragment has no context this is null, and every safe
        // call below does nothing.
        graphicDialog = context?.let {
            MaterialDialog.Builder(it)
                .customView(R.layout.dialog_graphic_verify_code, false)
                .build()
        }

        // 点击关闭按钮
        graphicDialog?.customView?.findViewById<View>(R.id.closeImageView)?.setOnClickListener {
            graphicDialog?.dismiss()
        }

        // 点击输入区域时弹出键盘
        graphicDialog?.customView?.findViewById<View>(R.id.inputLayout)?.setOnTouchListener { _, _ ->
            KeyboardUtils.showKeyboard(graphicDialog?.customView?.findViewById(R.id.inputEditText))
            // Returning true consumes the touch, so the layout itself does not react to it.
            true
        }

        // 监听输入变化
        // 逻辑: 输入满4位时, 调用接口发送短信验证码
        val inputView = graphicDialog?.customView?.findViewById<EditText>(R.id.inputEditText)
        // Each edit copies characters 0–3 into the four boxes. Positions past the text's end get
        // null, which clears that box after a deletion. When the text is exactly 4 characters, for
        // example "ab12", it is saved as verifyCode, the dialog closes and sendSms runs once with
        // the current verifyCodeKey.
        inputView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 显示已输入数字
                graphicDialog?.customView?.findViewById<TextView>(R.id.inputTextView1)?.text = s?.getOrNull(0)?.toString()
                graphicDialog?.customView?.findViewById<TextView>(R.id.inputTextView2)?.text = s?.getOrNull(1)?.toString()
                graphicDialog?.customView?.findViewById<TextView>(R.id.inputTextView3)?.text = s?.getOrNull(2)?.toString()
                graphicDialog?.customView?.findViewById<TextView>(R.id.inputTextView4)?.text = s?.getOrNull(3)?.toString()
                // 输入满4位时, 调用接口发送短信验证码
                if (s?.toString()?.length == 4) {
                    // 记录已输入数字
                    verifyCode = s.toString()
                    // 图片验证码弹窗消失
                    graphicDialog?.dismiss()
                    // 调用接口发送短信验证码
                    sendSms()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 点击"换一张"
        val refreshImageView = graphicDialog?.customView?.findViewById<View>(R.id.refreshImageView)
        // Fetches a new image under a freshly generated key. Only the answer to the newest image
        // matches the key that sendSms will send.
        refreshImageView?.setOnClickListener {
            // 重新获取图片验证码
            getGraphicVerifyCode(refreshImageView)
        }

        // 图片验证码弹窗消失
        graphicDialog?.setOnDismissListener {
            // 隐藏键盘
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(graphicDialog?.view?.windowToken, 0)
        }

        // 图片验证码弹窗出现时
        graphicDialog?.setOnShowListener {
            // 延迟弹出键盘
            graphicDialog?.customView?.postDelayed(object : Runnable {
                // The 200 ms delay gives the dialog time to appear before the keyboard is
                // requested for the input field. The same show callback also loads the first
                // captcha image.
                override fun run() {
                    KeyboardUtils.showKeyboard(graphicDialog?.customView?.findViewById(R.id.inputEditText))
                }
            }, 200)

            // 获取图片验证码
            getGraphicVerifyCode(refreshImageView)
        }

        // 弹出图片验证码对话框
        graphicDialog?.show()
    }

    /**
     * 获取图片验证码
     */
    private fun getGraphicVerifyCode(view: View?) {
        // 防止重复点击
        view?.isEnabled = false

        // 生成唯一性的KEY
        verifyCodeKey = UUID.randomUUID().toString().replace("-", "")

        // 调用接口获取图片验证码
        WalletRepository.getGraphicVerifyCodeByPayPassword(verifyCodeKey)
            .compose(bindUntilEvent<ResponseBody>(FragmentEvent.DESTROY_VIEW)) // 防止页面销毁后接口回调
            .subscribe({
                // 恢复可点击
                view?.isEnabled = true

                // 进行图片显示
                val bitmap = BitmapFactory.decodeStream(it.byteStream())
                // If the body cannot be decoded, decodeStream returns null and the image view is
                // cleared.
                graphicDialog?.customView?.findViewById<ImageView>(R.id.verifyImageView)?.setImageBitmap(bitmap)
            }, {
                // 恢复可点击
                view?.isEnabled = true

                // The refresh view is re-enabled on both success and failure, so a failed fetch
                // can be retried.
                checkError(it)
            })
    }

    /**
     * 发送短信验证码
     */
    private fun sendSms() {
        // Paired with dialogDismiss in both the success and error callbacks, so the indicator
        // closes whatever the outcome.
        dialogShow()

        // 调用接口发送短信验证码
        WalletRepository.sendSmsByPayPassword(verifyCodeKey, verifyCode)
            .compose(bindUntilEvent<String>(FragmentEvent.DESTROY_VIEW)) // 防止页面销毁后接口回调
            .subscribe({
                dialogDismiss()

                // 提示返回信息, 并开始倒计时
                makeLongToast(it)
                // The label is only disabled once the first onTick runs. The timer starts only
                // after the server accepts the captcha answer.
                countDownTimer?.start()
            }, {
                dialogDismiss()
                // The timer never started on this path, so the label is re-enabled here to let the
                // user request a new captcha.
                checkError(it)

                // 恢复按钮可点击
                countdownTextView.isEnabled = true
            })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The safe cast leaves the listener null instead of throwing when the activity lacks the
        // interface.
        interactionListener = activity as? OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no reference to the activity is kept after detaching.
        interactionListener = null
    }
}
