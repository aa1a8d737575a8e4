/*
 * On click, shows a progress dialog, fetches recharge info for the charge id and hands the
 * returned JSON to Pingpp to open payment; the dialog is dismissed on success and on error, and
 * callbacks stop once the activity is destroyed.
 */
package cn.ixdeno.guild.personal

import android.view.View
import cn.ixdeno.guild.repository.WalletRepository
import com.google.gson.JsonObject
import com.pingplusplus.android.Pingpp
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.functions.Consumer

internal class PayButtonListener(private val chargeId: String, private val activity: WalletRecordDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showProgressDialog()
        WalletRepository.getRechargeInfo(chargeId)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(Consumer<JsonObject> { json ->
                    activity.dismissProgressDialog()
                    // The payment outcome returns to WalletRecordDetailActivity.onActivityResult
                    // under Pingpp.REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(activity, json.toString())
                }, Consumer<Throwable> { error ->
                    activity.dismissProgressDialog()
                    activity.showError(error)
                })
    }
}
