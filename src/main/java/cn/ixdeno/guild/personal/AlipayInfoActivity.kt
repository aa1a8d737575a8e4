/*
 * Shows the user's bound Alipay name, account and bind time, and opens the change screen from a
 * button. Each resume builds a stream that first emits any cached JSON record from preferences,
 * then the network record, which is also written back to that cache. The button stays disabled
 * until either source delivers a record, so it can't be pressed before data has been shown.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.repository.MemberRepository
import cn.ixdeno.guild.protocol.AlipayInfoProtocol
import cn.ixdeno.guild.util.PreferenceUtils
import com.google.gson.Gson
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_alipay_info.*

class AlipayInfoActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AlipayInfoActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alipay_info)
        val options = NimToolBarOptions()
        options.titleString = "支付宝绑定"
        setToolBar(R.id.toolbar, options)

        initViews(savedInstanceState)
    }

    private fun initViews(savedInstanceState: Bundle?) {
        // Kept disabled until the first record reaches the subscriber in getBindPayInfo, which
        // enables it.
        changeButton.isEnabled = false
        changeButton.setOnClickListener { ChangeAlipayActivity.start(this, true) }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes the screen refresh after returning from
        // ChangeAlipayActivity.
        getBindPayInfo()
    }

    /**
     * 获取绑定支付宝信息
     */
    private fun getBindPayInfo() {
        // Emits at most one item: a blank or unparsable cache emits nothing, and finally always
        // completes, so concat can move on to the network source.
        val cacheObservable = Observable.create(ObservableOnSubscribe { subscriber: ObservableEmitter<AlipayInfoProtocol> ->
            try {
                val payInfoJsonStr = PreferenceUtils.getPrefString(this, PreferenceConstant.KEY_CACHE_ALIPAY_INFO, "")
                if (payInfoJsonStr.isNotBlank()) {
                    subscriber.onNext(Gson().fromJson(payInfoJsonStr, AlipayInfoProtocol::class.java))
                }
            } catch (e: Exception) {
                // an unreadable cache entry is skipped
                return@ObservableOnSubscribe
            } finally {
                subscriber.onComplete()
            }
        }).subscribeOn(Schedulers.io())

        // doOnNext stores each network result on the io thread before it reaches the subscriber,
        // so the next visit shows it from cache.
        val networkObservable = MemberRepository.getBindPayInfo()
                .observeOn(Schedulers.io())
                .doOnNext(Consumer<AlipayInfoProtocol> { payInfo -> PreferenceUtils.setPrefString(this, PreferenceConstant.KEY_CACHE_ALIPAY_INFO, Gson().toJson(payInfo)) })

        // Cached data renders first, then is overwritten by the network result; only network
        // errors reach handleError, and the subscription ends at DESTROY.
        Observable.concat(cacheObservable, networkObservable)
                .compose(this.bindUntilEvent<AlipayInfoProtocol>(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AlipayInfoProtocol> { payInfo ->
                    changeButton.isEnabled = true
                    fillData(payInfo)
                }, Consumer<Throwable> { this.handleError(it) })


    }

    private fun fillData(payInfo: AlipayInfoProtocol) {
        nameView.setRightString(payInfo.payName)
        accountView.setRightString(payInfo.fullAccount)
        bindTimeView.setRightString(payInfo.updatedDateStr)
    }
}
