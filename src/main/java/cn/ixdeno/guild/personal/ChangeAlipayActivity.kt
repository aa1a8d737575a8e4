/*
 * Lets the user bind an Alipay account, or replace one already bound, by typing the account into a
 * single field and submitting it. The boolean extra that start writes is read back once in
 * onCreate into isChange, and that flag then picks the toolbar title, the button label and which
 * MemberRepository call bindAlipay makes. A text watcher and a focus listener keep the clear icon
 * and the submit button in step with the field's content. A successful request shows the server's
 * message, posts a user-info-changed event and closes the screen; a failure goes to handleError.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.repository.MemberRepository
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.util.PreferenceUtils
import cn.ixdeno.guild.util.makeLongToast
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.trello.rxlifecycle2.android.ActivityEvent

class ChangeAlipayActivity : BaseActivity() {
    private var isChange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_alipay_change)

        // With no extra present this falls back to false, so the screen opens in first-time
        // binding mode.
        isChange = intent?.getBooleanExtra(PARAMS_ISCHANGE, false) ?: false
        val options = NimToolBarOptions()
        options.titleString = if (isChange) "修改支付宝绑定" else "支付宝绑定"
        setToolBar(R.id.toolbar, options)


        initViews(savedInstanceState)
    }

    private fun initViews(savedInstanceState: Bundle?) {
        // The cached real name defaults to an empty string; it is put into the formatted string
        // resource, and the result is parsed as HTML before display.
        val realName = PreferenceUtils.getPrefString(applicationContext, PreferenceConstant.KEY_CACHE_USER_REAL_NAME, "")
        val nameTextView = findViewById<TextView>(R.id.nameTextView)
        nameTextView.text = Html.fromHtml(this.getString(R.string.alipay_bind_text, realName))

        val bindButton = findViewById<Button>(R.id.bindButton)
        // The button starts disabled and only the text watcher enables it, so an empty field
        // cannot be submitted.
        bindButton.isEnabled = false
        bindButton.text = if (isChange) "确认修改绑定" else "确认绑定"

        bindButton.setOnClickListener { bindAlipay() }

        findViewById<ImageView>(R.id.deleteView).setOnClickListener { findViewById<EditText>(R.id.contentEditText).setText("") }

        findViewById<EditText>(R.id.contentEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                // isBlank treats whitespace-only input such as "   " as empty, which disables the
                // button and hides the clear icon.
                val hasText = text != null && !text.isBlank()
                val deleteView = findViewById<ImageView>(R.id.deleteView)
                deleteView.visibility = if (hasText) View.VISIBLE else View.GONE

                val bindButton = findViewById<Button>(R.id.bindButton)
                bindButton.isEnabled = hasText
            }

        })
        findViewById<EditText>(R.id.contentEditText).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val deleteView = findViewById<ImageView>(R.id.deleteView)
                // Unlike afterTextChanged, which ignores focus, this shows the clear icon only
                // while the field has focus and holds non-blank text.
                val showDelete = !findViewById<EditText>(R.id.contentEditText).text.isBlank() && hasFocus
                deleteView.visibility = if (showDelete) View.VISIBLE else View.GONE

            }

        }

    }

    private fun bindAlipay() {
        showLoading()
        // The input is trimmed before sending, so " abc " is submitted as "abc".
        val accountString = findViewById<EditText>(R.id.contentEditText).text.toString().trim()

        val observable = if (isChange) {
            MemberRepository.changeAlipay(accountString)
        } else {
            MemberRepository.bindAlipay(accountString)
        }

        // bindUntilEvent ends the stream when the activity reaches DESTROY, so neither callback
        // runs after the screen is gone.
        observable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    hideLoading()
                    makeLongToast(it)
                    // The event is posted before finish, while the activity is still alive.
                    EventBusUtils.EventPoster.notifyUserInfoChanged()
                    finish()
                }, {
                    hideLoading()
                    handleError(it)
                })
    }

    companion object {
        private const val PARAMS_ISCHANGE = "params_ischange"

        /**
         * isChange defaults to false, so start(context) opens the plain binding flow.
         */
        fun start(context: Context, isChange: Boolean = false) {
            val intent = Intent(context, ChangeAlipayActivity::class.java)
            intent.putExtra(PARAMS_ISCHANGE, isChange)
            context.startActivity(intent)
        }
    }
}
