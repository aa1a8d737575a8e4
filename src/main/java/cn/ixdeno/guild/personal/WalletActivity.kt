/*
 * Shows the user's wallet balance and opens the recharge, withdrawal, bill record and pay-password
 * screens. Each resume loads the balance from two sources in order: first any JSON copy cached in
 * preferences, then the network value, which also overwrites that cache. Both values reach
 * fillData on the main thread until the activity is destroyed. The withdraw button asks the
 * repository whether withdrawal is allowed, with a loading dialog shown during the call.
 */
package cn.ixdeno.guild.personal

import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observable
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.protocol.AccountBalanceProtocol
import cn.ixdeno.guild.protocol.WithdrawConditionProtocol
import cn.ixdeno.guild.util.NumberUtils
import cn.ixdeno.guild.util.PreferenceUtils
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions

class WalletActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, WalletActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        val toolBarOptions = NimToolBarOptions()
        toolBarOptions.titleString = "钱包"
        setToolBar(R.id.toolbar, toolBarOptions)
        // The right toolbar item is nullable here, so its label and click handler are set only
        // when the layout provides it.
        val recordTextView: TextView? = findViewById(R.id.rightItemTextView)
        if (recordTextView != null) {
            recordTextView.text = "钱包明细"
            recordTextView.visibility = View.VISIBLE
            recordTextView.setOnClickListener {
                BillRecordActivity.start(this@WalletActivity)
            }
        }
    }

    /**
     * Reloading on every resume refreshes the balance each time the user returns from another
     * screen.
     */
    override fun onResume() {
        super.onResume()
        getAccountBalance()
    }

    private fun getAccountBalance() {
        // Emits at most one cached balance and then completes. A blank or unparseable value emits
        // nothing, so concat moves straight on to the network source.
        val cacheObservable = Observable.create<AccountBalanceProtocol>(ObservableOnSubscribe {
            subscriber ->
            try {
                val balanceJson = PreferenceUtils
                        .getPrefString(this@WalletActivity, PreferenceConstant.KEY_CACHE_ACCOUNT_BALANCE, "")
                if (balanceJson.isNotBlank()) {
                    val balance = Gson().fromJson(balanceJson, AccountBalanceProtocol::class.java)
                    subscriber.onNext(balance)
                }
            } catch (e: Exception) {
                // An unreadable cached balance is skipped
            }finally {
                // Completing in finally, even after a parse failure, is what lets concat go on to
                // subscribe to the network source.
                subscriber.onComplete()
            }
        }).subscribeOn(Schedulers.io())

        // The cache is written before the value reaches fillData, so the next visit starts from
        // this balance.
        val networkObservable = WalletRepository.getAccountBalance().observeOn(Schedulers.io())
                .doOnNext {
                    balance ->
                    PreferenceUtils
                            .setPrefString(this@WalletActivity, PreferenceConstant.KEY_CACHE_ACCOUNT_BALANCE, Gson().toJson(balance))
                }
        // concat keeps the order: the cached balance is shown first and then replaced by the
        // network one, so fillData may run twice. A network error still reaches onApiError after
        // the cached value has been shown.
        Observable.concat(cacheObservable, networkObservable)
                .compose(bindUntilEvent<AccountBalanceProtocol>(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    fillData(it)
                }, {
                    onApiError(it)
                })
    }

    /**
     * The action buttons get their click listeners only once a balance arrives. Setting a listener
     * again replaces the old one, so repeated calls do not stack handlers.
     */
    private fun fillData(accountBalanceProtocol: AccountBalanceProtocol) {
        val moneyTextView: TextView = findViewById(R.id.moneyTextView)
        moneyTextView.text = NumberUtils.parseMoney(accountBalanceProtocol.available)

        val rechargeTextView: TextView = findViewById(R.id.toRechargeTextView)
        rechargeTextView.setOnClickListener {
            WalletRechargeActivity.start(this)
        }

        val cashTextView: TextView = findViewById(R.id.toCashTextView)
        cashTextView.setOnClickListener {
            getWithdrawCondition()
        }

        val managerTextView: TextView = findViewById(R.id.managerTextView)
        managerTextView.setOnClickListener {
            PayPasswordManagerActivity.start(this)
        }
    }

    private fun getWithdrawCondition() {
        showLoadingDialog()
        // No observeOn is applied here, so these callbacks run on whatever thread the repository
        // delivers on.
        WalletRepository.getWithdrawCondition()
                .compose(bindUntilEvent<WithdrawConditionProtocol>(ActivityEvent.DESTROY))
                .subscribe({
            loadingDialogDismiss()
            // When isPass is false, the condition result is handed to the condition screen instead
            // of opening withdrawal.
            if (it.isPass) {
                WalletCashActivity.start(this@WalletActivity)
            } else  {
                WithdrawConditionActivity.start(this@WalletActivity, it)
            }
        }, {
            loadingDialogDismiss()
            onApiError(it)
        })
    }
}
