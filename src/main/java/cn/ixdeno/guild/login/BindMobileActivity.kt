/*
 * Binds a mobile number to the account identified by the union id, open id and access token passed
 * in the launching intent, then signs the user in. Tapping the countdown label checks the number
 * and opens a picture-code dialog; the dialog loads an image under a fresh random key, and four
 * typed characters trigger the SMS request with that key and code, which then starts a 60-second
 * countdown. Submitting checks the form, binds the number, stores the returned TGT, fetches the
 * NIM account and logs into NIM before opening MainActivity. verifyCodeKey and verifyCode carry
 * state from the dialog to sendSms, so a picture code must be fetched before an SMS can be sent.
 */
package cn.ixdeno.guild.login

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.ixdeno.guild.AppUtils
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.config.preference.AccountStore
import cn.ixdeno.guild.config.preference.NotificationSettings
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.main.activity.MainActivity
import cn.ixdeno.guild.protocol.NimAccountProtocol
import cn.ixdeno.guild.protocol.TgtProtocol
import cn.ixdeno.guild.retrofit.http.HeaderInterceptor
import cn.ixdeno.guild.repository.GuildRepository
import cn.ixdeno.guild.repository.PassportRepository
import cn.ixdeno.guild.util.InputValidator
import cn.ixdeno.guild.util.KeyboardUtils
import cn.ixdeno.guild.util.PreferenceUtils
import cn.ixdeno.guild.util.makeShortToast
import cn.ixdeno.guild.util.ViewHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.trello.rxlifecycle2.android.ActivityEvent
import okhttp3.ResponseBody
import java.util.UUID

class BindMobileActivity : BaseActivity() {
    private var mobileEditText: EditText? = null
    private var smsCodeEditText: EditText? = null
    private var passwordEditText: EditText? = null
    private var countdownTextView: TextView? = null
    private var okButton: Button? = null
    private var eyeImageView: ImageView? = null
    private var countDownTimer: CountDownTimer? = null
    private var graphicDialog: MaterialDialog? = null
    /**
     * unionId, openId and accessToken are read from the intent extras in parseData and stay null
     * if the extras are missing.
     */
    private var unionId: String? = null
    private var openId: String? = null
    private var accessToken: String? = null
    private var loginRequest: AbortableFuture<LoginInfo>? = null
    /**
     * Random key for the current picture code, replaced on every image load by
     * getGraphicVerifyCode and sent with verifyCode in sendSms; empty until the dialog first loads
     * an image.
     */
    private var verifyCodeKey: String = ""
    /**
     * The four characters typed into the picture-code dialog, set only when the input reaches
     * exactly four characters.
     */
    private var verifyCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_mobile)
        // The extras must be read before the views are wired, so the fields are set before any
        // click can reach checkSubmit.
        parseData()
        initView()
    }

    private fun parseData() {
        unionId = intent?.getStringExtra(EXTRA_UNION_ID)
        openId = intent?.getStringExtra(EXTRA_OPEN_ID)
        accessToken = intent?.getStringExtra(EXTRA_ACCESS_TOKEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks from updating countdownTextView after the activity is gone.
        countDownTimer?.cancel()
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
        return
    }

    private fun initView() {
        // smsCodeEditText is bound to the view with id passwordEditText and passwordEditText to
        // the view with id verifyEditText, so layout changes must follow this mapping.
        mobileEditText = findViewById(R.id.mobileEditText) as EditText?
        smsCodeEditText = findViewById(R.id.passwordEditText) as EditText?
        passwordEditText = findViewById(R.id.verifyEditText) as EditText?
        countdownTextView = findViewById(R.id.countdownTextView) as TextView?
        countdownTextView?.isEnabled = true
        countdownTextView?.setText(R.string.get_verify_code)
        countdownTextView?.setOnClickListener { checkGraphicVerifyCode() }

        // Runs 60 seconds with a tick each second; started only from sendSms after a successful
        // SMS request.
        countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countdownTextView?.isEnabled = false
                // Integer division floors the seconds, so 59400 ms left shows 59.
                countdownTextView?.text = getString(R.string.count_down_time, millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // Re-enables the label with the retry text so a new picture code and SMS can be
                // requested.
                countdownTextView?.isEnabled = true
                countdownTextView?.setText(R.string.get_verify_code_retry)
            }
        }

        okButton = findViewById(R.id.okButton) as Button?
        okButton?.isEnabled = false
        okButton?.setOnClickListener { checkSubmit() }

        // One watcher on all three fields, so an edit to any of them recomputes the button state.
        mobileEditText?.addTextChangedListener(inputTextWatcher)
        smsCodeEditText?.addTextChangedListener(inputTextWatcher)
        passwordEditText?.addTextChangedListener(inputTextWatcher)

        // The eye icon toggles visibility of passwordEditText, which is the field checked as the
        // password.
        eyeImageView = findViewById(R.id.showPwdIcon) as ImageView?
        eyeImageView?.setOnClickListener { ViewHelper.showOrHidePassword(passwordEditText, eyeImageView) }
    }

    private inner class InputTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // In this screen passwordEditText holds the password and smsCodeEditText holds the SMS
            // code.
            val password = passwordEditText?.text.toString()
            val isPasswordValid = InputValidator.isValidPassword(password)
            // The mobile field only needs to be non-empty here; its format is checked later in
            // checkSubmit, so the button can be enabled for a malformed number.
            okButton?.isEnabled = (mobileEditText?.text?.length ?: 0) > 0 && (smsCodeEditText?.text?.length ?: 0) > 0 && isPasswordValid
        }
    }

    /**
     * Property initializers run while the object is built, before onCreate, so this watcher exists
     * by the time initView attaches it.
     */
    private val inputTextWatcher = InputTextWatcher()

    /**
     * Checks mobile emptiness, mobile format, SMS code and password in that order; the first
     * failure shows a toast, focuses that field and stops without any request.
     */
    private fun checkSubmit() {
        val mobile = mobileEditText?.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this@BindMobileActivity, "请输入手机号码！", Toast.LENGTH_SHORT).show()
            mobileEditText?.requestFocus()
            return
        }
        if (!InputValidator.isValidMobile(mobile)) {
            Toast.makeText(this@BindMobileActivity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show()
            mobileEditText?.requestFocus()
            return
        }

        // The trim drops every leading and trailing char at or below the space character, control
        // characters included.
        val smsCode = smsCodeEditText?.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(smsCode)) {
            makeShortToast(R.string.input_hint_sms)
            smsCodeEditText?.requestFocus()
            return
        }
        val password = passwordEditText?.text.toString().trim { it <= ' ' }
        if (!InputValidator.isValidPassword(password)) {
            Toast.makeText(this@BindMobileActivity, R.string.input_hint_password_register, Toast.LENGTH_SHORT).show()
            passwordEditText?.requestFocus()
            return
        }

        showLoading()

        // toString on a null extra yields the text "null", which is what gets sent in that case.
        GuildRepository.bindMobile(openId.toString(), unionId.toString(), accessToken.toString(), mobile, smsCode, password)
                .flatMap(Function<TgtProtocol, Observable<NimAccountProtocol>> { t ->
                    HeaderInterceptor.clearCache()
                    t.tgt?.let {
                        // The TGT is saved only when the response carries one, and before the
                        // account request is made.
                        PreferenceUtils.setPrefString(applicationContext, PreferenceConstant.KEY_BASIC_TGT, it)
                    }
                    PassportRepository.getAccount()
                })
                .compose(this.bindUntilEvent<NimAccountProtocol>(ActivityEvent.DESTROY))
                .subscribe(Consumer<NimAccountProtocol> { t ->
                    val account = t.nimAccId.toString()
                    val token = t.nimToken.toString()
                    // The loading indicator stays up here; nimLogin's callbacks dismiss it.
                    nimLogin(account, token)
                }, Consumer<Throwable> { throwable ->
                    PreferenceUtils.setPrefString(applicationContext, PreferenceConstant.KEY_BASIC_TGT, "")
                    dismissLoading()
                    handleError(throwable)
                })
    }


    /**
     * Checks the mobile number like checkSubmit, then builds a new picture-code dialog on every
     * call.
     */
    private fun checkGraphicVerifyCode() {
        val mobile = mobileEditText?.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this@BindMobileActivity, "请输入手机号码！", Toast.LENGTH_LONG).show()
            mobileEditText?.requestFocus()
            return
        }
        if (!InputValidator.isValidMobile(mobile)) {
            Toast.makeText(this@BindMobileActivity, "请输入正确的手机号码！", Toast.LENGTH_LONG).show()
            mobileEditText?.requestFocus()
            return
        }

        // Closes a dialog left from an earlier call before graphicDialog is replaced.
        graphicDialog?.let {
            if (it.isShowing()) {
                it.dismiss()
            }
        }

        val dialogBuilder = MaterialDialog.Builder(this@BindMobileActivity)
        // The layout is built once per call, so the listeners below belong only to this dialog
        // instance.
        val dialog = dialogBuilder.customView(R.layout.dialog_graphic_verify_code, false).build()
        graphicDialog = dialog

        val inputEditText = dialog.customView?.findViewById(R.id.inputEditText) as EditText?
        val inputTextView1 = dialog.customView?.findViewById(R.id.inputTextView1) as TextView?
        val inputTextView2 = dialog.customView?.findViewById(R.id.inputTextView2) as TextView?
        val inputTextView3 = dialog.customView?.findViewById(R.id.inputTextView3) as TextView?
        val inputTextView4 = dialog.customView?.findViewById(R.id.inputTextView4) as TextView?

        dialog.customView?.findViewById<View>(R.id.closeImageView)?.setOnClickListener(View.OnClickListener {
            graphicDialog?.dismiss()
        })

        // Returning false lets the touch continue to the views after the keyboard is requested.
        dialog.customView?.findViewById<View>(R.id.inputLayout)?.setOnTouchListener(View.OnTouchListener { _, _ ->
            KeyboardUtils.showSoftInput(inputEditText)
            false
        })

        inputEditText?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable) {
                    // Show each typed character in its own box
                    val text1 = if (editable.length > 0) editable.toString().substring(0, 1) else ""
                    // For "ab" the boxes show "a", "b", "", "", and the empty strings clear boxes
                    // after a deletion.
                    val text2 = if (editable.length > 1) editable.toString().substring(1, 2) else ""
                    val text3 = if (editable.length > 2) editable.toString().substring(2, 3) else ""
                    val text4 = if (editable.length > 3) editable.toString().substring(3, 4) else ""
                    inputTextView1?.setText(text1)
                    inputTextView2?.setText(text2)
                    inputTextView3?.setText(text3)
                    inputTextView4?.setText(text4)
                    // Only an exact length of four triggers sending; a fifth character neither
                    // shows nor resends.
                    if (editable.length == 4) {
                        verifyCode = editable.toString()
                        graphicDialog?.dismiss()
                        // The dialog is dismissed before sendSms, so its dismiss listener hides
                        // the keyboard first.
                        sendSms()
                    }
                }
            })
        }

        val imageView = dialog.customView?.findViewById(R.id.verifyImageView) as ImageView?
        val refreshImageView = dialog.customView?.findViewById<View>(R.id.refreshImageView)
        refreshImageView?.let {
            it.setOnClickListener { getGraphicVerifyCode(refreshImageView, imageView) }
        }

        graphicDialog?.setOnDismissListener {
            // Hiding the keyboard uses the dialog view's window token; any exception from it is
            // ignored.
            val inputMethodManager = this@BindMobileActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
            if (inputMethodManager is InputMethodManager) {
                try {
                    val token = graphicDialog?.view?.windowToken
                    inputMethodManager.hideSoftInputFromWindow(token, 0)
                } catch (e: Exception) {

                }
            }
        }
        graphicDialog?.setOnShowListener {
            // The 200 ms delay lets the dialog finish showing before the keyboard is requested for
            // inputEditText.
            graphicDialog?.customView?.postDelayed( {
                KeyboardUtils.showSoftInput(inputEditText)
            }, 200)
            // Each time the dialog is shown, a new image and key are requested.
            getGraphicVerifyCode(refreshImageView, imageView)
        }

        graphicDialog?.show()
    }

    private fun nimLogin(account: String, token: String) {
        // The result is kept in loginRequest.
        loginRequest = NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo> {
            override fun onSuccess(loginInfo: LoginInfo) {
                dismissLoading()

                // The success path records the account, saves the id and token, applies
                // notification settings, then opens MainActivity and closes this screen.
                AppUtils.setAccount(account)

                saveLoginInfo(account, token)

                // 初始化消息提醒配置
                initNotificationConfig()

                //进入主界面
                MainActivity.start(this@BindMobileActivity, null)
                finish()
            }

            override fun onFailed(code: Int) {
                dismissLoading()
                // Codes 302 and 404 share the login_failed message, 408 has its own text, and any
                // other code is shown after the failure prefix.
                if (code == 302 || code == 404) {
                    Toast.makeText(this@BindMobileActivity, R.string.login_failed, Toast.LENGTH_SHORT).show()
                } else if (code == 408) {
                    Toast.makeText(this@BindMobileActivity, "请求超时，请稍候再试！", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@BindMobileActivity, "登录失败: " + code, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onException(exception: Throwable) {
                // The exception path shows a toast and hides loading but stays on this screen.
                Toast.makeText(this@BindMobileActivity, R.string.login_exception, Toast.LENGTH_LONG).show()
                dismissLoading()
            }
        })
    }

    private fun initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(NotificationSettings.isNotificationEnabled())
        // 加载状态栏配置
        var statusBarNotificationConfig = NotificationSettings.getStatusBarConfig()
        // With no saved status bar config, the default from AppUtils is used and saved so later
        // reads find it.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = AppUtils.defaultStatusBarConfig()
            NotificationSettings.saveStatusBarConfig(statusBarNotificationConfig)
        }
        //更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig)
    }

    private fun saveLoginInfo(account: String, token: String) {
        AccountStore.saveNimAccId(account)
        AccountStore.saveNimToken(token)
    }

    /**
     * Disables refresh while a request is in flight so rapid taps do not overlap keys, and
     * re-enables it on both outcomes.
     */
    private fun getGraphicVerifyCode(refreshImageView: View?, verifyImageView: ImageView?) {
        refreshImageView?.isEnabled = false
        // A UUID has 36 characters including 4 dashes, so the key is 32 hex characters.
        verifyCodeKey = UUID.randomUUID().toString().replace("-", "")
        GuildRepository.getGraphicVerifyCode(verifyCodeKey)
                .compose(this.bindUntilEvent<ResponseBody>(ActivityEvent.DESTROY))
                .subscribe(Consumer<ResponseBody> { responseBody ->
                    refreshImageView?.isEnabled = true
                    // The response body is decoded straight into the bitmap shown in the dialog.
                    val bitmap = BitmapFactory.decodeStream(responseBody.byteStream())
                    verifyImageView?.setImageBitmap(bitmap)
                }, Consumer<Throwable> { throwable ->
                    refreshImageView?.isEnabled = true
                    handleError(throwable)
                })
    }

    private fun sendSms() {
        // The number is checked again because it may have changed while the dialog was open.
        val mobile = mobileEditText?.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this@BindMobileActivity, "请输入手机号码！", Toast.LENGTH_LONG).show()
            mobileEditText?.requestFocus()
            return
        }
        if (!InputValidator.isValidMobile(mobile)) {
            Toast.makeText(this@BindMobileActivity, "请输入正确的手机号码！", Toast.LENGTH_LONG).show()
            mobileEditText?.requestFocus()
            return
        }

        showLoading()

        // Sends the key and code from the last dialog; the server message on success is shown as a
        // toast.
        GuildRepository.bindMobileSendSms(mobile, verifyCodeKey, verifyCode)
                .compose(this.bindUntilEvent<String>(ActivityEvent.DESTROY))
                .subscribe(Consumer<String> { msg ->
                    dismissLoading()
                    Toast.makeText(this@BindMobileActivity, msg, Toast.LENGTH_LONG).show()
                    countdownTextView?.isEnabled = false
                    // The label is disabled at once so it cannot be tapped before the first tick.
                    countDownTimer?.start()
                }, Consumer<Throwable> { throwable ->
                    dismissLoading()
                    handleError(throwable)
                    // Failure re-enables the label so the user can fetch a new picture code and
                    // retry.
                    countdownTextView?.isEnabled = true
                })
    }

    companion object {
        private val EXTRA_UNION_ID = "extra_union_id"
        private val EXTRA_OPEN_ID = "extra_open_id"
        private val EXTRA_ACCESS_TOKEN = "extra_access_token"

        /**
         * All three values are placed as extras for parseData to read.
         */
        fun start(context: Context?, unionId: String, openId: String, accessToken: String) {
            val intent = Intent(context, BindMobileActivity::class.java)
            intent.putExtra(EXTRA_UNION_ID, unionId)
            intent.putExtra(EXTRA_OPEN_ID, openId)
            intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken)
            // With a null context nothing is started.
            context?.startActivity(intent)
        }
    }
}
