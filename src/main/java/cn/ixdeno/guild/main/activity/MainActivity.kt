/*
 * Main screen hosting the My tab fragment and a link to the service account list. At start it
 * fetches the system config into preferences and observes the NIM online status. A KICKOUT status
 * sends the user to login and closes this screen. onDestroy removes the observer registered in
 * onCreate, using the same object.
 */
package cn.ixdeno.guild.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.main.fragment.MyFragment
import cn.ixdeno.guild.main.model.MainTab
import cn.ixdeno.guild.protocol.SystemConfigProtocol
import cn.ixdeno.guild.repository.GuildRepository
import cn.ixdeno.guild.retrofit.login.LoginRedirector
import cn.ixdeno.guild.util.ErrorReporter
import cn.ixdeno.guild.util.PreferenceUtils
import com.google.gson.Gson
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.functions.Consumer

/**
 * 主界面: "我的" 页, 服务号入口; 启动时获取系统配置; 云信帐号被踢出时回到登录界面.
 */
class MainActivity : BaseActivity() {

    /**
     * Kept in a field so onDestroy can pass the same instance to unregister it.
     */
    private val onlineStatusObserver = Observer<StatusCode> {
        // Only KICKOUT is handled; every other status is ignored.
        if (it == StatusCode.KICKOUT) {
            LoginRedirector.redirectToLogin(this, true)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setToolBar(R.id.toolbar, NimToolBarOptions().also { it.titleId = R.string.app_name })

        findView<View>(R.id.mpListView).setOnClickListener { MpListActivity.start(this) }

        // After recreation the fragment manager restores MyFragment itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(MainTab.MY.containerId, MyFragment())
                    .commit()
        }

        loadSystemConfig()
        // true registers the observer; the call with false in onDestroy removes it.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(onlineStatusObserver, true)
    }

    override fun onDestroy() {
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(onlineStatusObserver, false)
        super.onDestroy()
    }

    /**
     * The main screen is the root, so its toolbar shows no up arrow.
     */
    override fun displayHomeAsUpEnabled(): Boolean = false

    /**
     * 系统配置保存在 key_config_system, 网页界面据此判断哪些地址需要 ticket.
     */
    private fun loadSystemConfig() {
        // Bound to DESTROY, so a late reply is dropped. Failures go only to ErrorReporter, leaving
        // any earlier saved config in place.
        GuildRepository.getSystemConfig()
                .compose(bindUntilEvent<SystemConfigProtocol>(ActivityEvent.DESTROY))
                .subscribe(Consumer<SystemConfigProtocol> {
                    PreferenceUtils.setPrefString(applicationContext, PreferenceConstant.KEY_CONFIG_SYSTEM, Gson().toJson(it))
                }, Consumer<Throwable> {
                    ErrorReporter.report(this, it)
                })
    }

    companion object {
        @JvmStatic
        fun start(context: Context, extras: Intent?) {
            val intent = Intent(context, MainActivity::class.java)
            if (extras != null) {
                intent.putExtras(extras)
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the screens
            // above it instead of stacking a new instance. In that case the extras arrive through
            // onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}
