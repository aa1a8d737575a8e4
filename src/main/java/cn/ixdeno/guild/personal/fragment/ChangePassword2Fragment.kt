/*
 * Runs the second step of a password change, which confirms the change with an SMS code. The old
 * and new passwords arrive as fragment arguments. Tapping the countdown label opens an
 * image-captcha dialog, which fetches a picture under a fresh random key. Typing four characters
 * there sends the SMS request with that key and the typed text, then starts a 60-second lockout.
 * Entering the SMS code enables OK, which submits both passwords with the code and, on success,
 * sends the user to login.
 */
package cn.ixdeno.guild.personal.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import cn.ixdeno.guild.BaseFragment
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.retrofit.login.LoginRedirector
import cn.ixdeno.guild.repository.GuildRepository
import cn.ixdeno.guild.repository.MemberRepository
import cn.ixdeno.guild.util.KeyboardUtils
import cn.ixdeno.guild.util.PreferenceUtils
import cn.ixdeno.guild.util.makeLongToast
import com.afollestad.materialdialogs.MaterialDialog
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.dialog_graphic_verify_code.view.*
import kotlinx.android.synthetic.main.fragment_change_password2.*
import java.util.UUID

/**
 * 修改密码
 */
class ChangePassword2Fragment : BaseFragment() {
    companion object {
        /**
         * Countdown length in seconds: 60 × 1000 ms = 60000 ms in total, ticking each 1000 ms.
         */
        private const val WAIT_COUNT = 60
        private const val PARAMS_PASSWORD_OLD = "params_password_old"
        private const val PARAMS_PASSWORD_NEW = "params_password_new"

        fun newInstance(oldPassword: String, newPassword: String) = ChangePassword2Fragment().apply {
            arguments = Bundle().apply {
                putString(PARAMS_PASSWORD_OLD, oldPassword)
                putString(PARAMS_PASSWORD_NEW, newPassword)
            }
        }
    }

    private var oldPassword: String? = null
    private var newPassword: String? = null
    private var graphicDialog: MaterialDialog? = null
    /**
     * Written by getGraphicVerifyCode(View?) on every image fetch and read by sendSms, so the SMS
     * request always carries the key of the most recently requested image.
     */
    private var verifyCodeKey: String = ""
    private var verifyCode: String = ""
    /**
     * Created in initViews, started only after an SMS send succeeds, and cancelled in
     * onDestroyView.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int = R.layout.fragment_change_password2

    override fun receiveParams(savedInstanceState: Bundle?) {
        // With no arguments both fields stay null, and the OK click handler then does nothing.
        oldPassword = arguments?.getString(PARAMS_PASSWORD_OLD)
        newPassword = arguments?.getString(PARAMS_PASSWORD_NEW)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val phone = PreferenceUtils.getPrefString(context, PreferenceConstant.KEY_CACHE_USER_PHONE, "")
        mobileTextView.text = "请使用绑定手机 $phone 获取验证码短信"
        countdownTextView.setText(R.string.get_verify_code)
        countdownTextView.setOnClickListener {
            getGraphicVerifyCode()
        }
        // Only enabled, clickable states of this label start the captcha flow; sendSms disables it
        // while the timer runs.
        countdownTextView.isEnabled = true

        countDownTimer = object : CountDownTimer(WAIT_COUNT * 1000L, 1000L) {
            override fun onFinish() {
                countdownTextView.setText(R.string.get_verify_code_retry)
                countdownTextView.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, truncated: for example, 42300 ms remaining shows 42.
                countdownTextView.text = getString(R.string.count_down_time, millisUntilFinished / 1000L)
            }
        }

        verifyEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // OK is enabled only when the SMS code field holds non-whitespace text.
                okButton.isEnabled = !(editable == null || editable.isBlank())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Starts disabled because the code field is empty until the watcher sees input.
        okButton.isEnabled = false
        okButton.setOnClickListener {
            if (oldPassword != null && newPassword != null) {
                // dialogShow and dialogDismiss bracket each request; both callbacks call
                // dialogDismiss so the pair is balanced either way.
                dialogShow()
                MemberRepository
                        .changePassword(oldPassword.toString(), newPassword.toString(), verifyEditText.text.toString())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe({
                            dialogDismiss()
                            makeLongToast("密码修改成功，请重新登录！")
                            // Skipped if the fragment is no longer attached to an activity.
                            activity?.let { LoginRedirector.redirectToLogin(it) }
                        }, {
                            dialogDismiss()
                            checkError(it)
                        })
            }
        }
    }

    // Cancelled with the view, so no tick touches countdownTextView after it is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
    }

    private fun getGraphicVerifyCode() {
        // Any earlier dialog is closed first, so each tap leaves only one captcha dialog open.
        graphicDialog?.dismiss()
        // If the fragment has no context, graphicDialog is null and every later step here is a
        // no-op.
        graphicDialog = context?.let {
            MaterialDialog.Builder(it)
                    .customView(R.layout.dialog_graphic_verify_code, false)
                    .build()
        }
        graphicDialog?.view?.closeImageView?.setOnClickListener {
            graphicDialog?.dismiss()
        }
        // Touches on the input area are consumed and the keyboard is shown.
        graphicDialog?.view?.inputLayout?.setOnTouchListener { _, _ ->
            val inputView = graphicDialog?.view?.findViewById<View>(R.id.inputEditText)
            KeyboardUtils.showKeyboard(inputView)
            true
        }
        graphicDialog?.view?.inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val textViewIds = arrayOf(
                        R.id.inputTextView1,
                        R.id.inputTextView2,
                        R.id.inputTextView3,
                        R.id.inputTextView4
                )
                for (i in textViewIds.indices) {
                    val textView = graphicDialog?.view?.findViewById<TextView>(textViewIds[i])
                    // Each box shows the character at its index or is cleared: input "ab" fills
                    // boxes 1 and 2 and empties boxes 3 and 4.
                    textView?.text = editable?.getOrNull(i)?.toString()
                }
                // 输满 4 位图形验证码后自动发送短信
                if (editable != null && editable.length == 4) {
                    // This holds the four characters the user typed, not the
                    // server key.
                    verifyCode = editable.toString()
                    graphicDialog?.dismiss()
                    // Uses the verifyCodeKey set by the latest image request together with the
                    // four typed characters.
                    sendSms()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        val refreshImageView = graphicDialog?.view?.refreshImageView
        refreshImageView?.setOnClickListener {
            // A refresh replaces verifyCodeKey, so the code the user types must match the newest
            // image.
            getGraphicVerifyCode(refreshImageView)
        }
        // Hides the soft keyboard on every dismiss, including the automatic dismiss after four
        // characters.
        graphicDialog?.setOnDismissListener {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(graphicDialog?.customView?.windowToken, 0)
        }
        graphicDialog?.setOnShowListener {
            // Delayed by 200 ms so the keyboard show runs after the dialog's window has settled.
            graphicDialog?.view?.postDelayed({
                val inputView = graphicDialog?.view?.findViewById<View>(R.id.inputEditText)
                KeyboardUtils.showKeyboard(inputView)
            }, 200L)
            // A new image, and with it a new key, is requested each time the dialog is shown.
            getGraphicVerifyCode(refreshImageView)
        }
        graphicDialog?.show()
    }

    private fun getGraphicVerifyCode(refreshImageView: View?) {
        // Disabled until the request ends, success or failure, so repeated taps can't start
        // overlapping requests that race to set verifyCodeKey.
        refreshImageView?.isEnabled = false
        // 每次刷新都用新的随机 key 请求图形验证码
        verifyCodeKey = UUID.randomUUID().toString().replace("-", "")
        GuildRepository.getGraphicVerifyCode(verifyCodeKey)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe({
                    refreshImageView?.isEnabled = true
                    // BitmapFactory.decodeStream returns null for data it cannot decode, and
                    // setting a null bitmap leaves the image view empty.
                    val bitmap = BitmapFactory.decodeStream(it.byteStream())
                    graphicDialog?.view?.verifyImageView?.setImageBitmap(bitmap)
                }, {
                    refreshImageView?.isEnabled = true
                    checkError(it)
                })
    }

    private fun sendSms() {
        dialogShow()
        MemberRepository
                .sendChangePasswordSMS(verifyCodeKey, verifyCode)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe({
                    dialogDismiss()
                    // Shows the emitted value of the send call as the toast text.
                    makeLongToast(it)
                    // Stays disabled until the timer's onFinish re-enables it, so no new captcha
                    // can be requested during the 60 seconds.
                    countdownTextView.isEnabled = false
                    countDownTimer?.start()
                }, {
                    dialogDismiss()
                    // After a failure the label is re-enabled at once, so the user can retry
                    // without waiting.
                    countdownTextView.isEnabled = true
                    checkError(it)
                })
    }
}
