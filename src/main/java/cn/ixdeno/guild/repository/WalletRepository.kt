/*
 * Wraps the wallet endpoints of WalletApi: recharge and withdrawal history, recharging, balance
 * and configuration lookups, withdrawal guarded by image and SMS codes, pay-password management,
 * and order lookup and payment. Each method copies its arguments into a String-to-String HashMap,
 * turning numbers into decimal text, and hands it to the matching WalletApi call. Most results go
 * through transform() or transformMessage(), while the two image-code calls return the raw
 * ResponseBody and set their own threads. All methods share one lazily created API instance held
 * by this singleton object.
 */
package cn.ixdeno.guild.repository

import cn.ixdeno.guild.protocol.AccountBalanceProtocol
import cn.ixdeno.guild.protocol.BasePageProtocol
import cn.ixdeno.guild.protocol.BillProtocol
import cn.ixdeno.guild.protocol.ConditionProtocol
import cn.ixdeno.guild.protocol.OrderInfoProtocol
import cn.ixdeno.guild.protocol.RechargeConfigProtocol
import cn.ixdeno.guild.protocol.RecordProtocol
import cn.ixdeno.guild.protocol.WithdrawConditionProtocol
import cn.ixdeno.guild.protocol.WithdrawConfigProtocol
import cn.ixdeno.guild.retrofit.api.WalletApi
import cn.ixdeno.guild.retrofit.http.ApiFactory
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

object WalletRepository : BaseRepository() {
    /**
     * The API is looked up from ApiFactory only on first use, and Kotlin's default lazy is
     * synchronized, so concurrent first calls still get one instance.
     */
    private val walletApi: WalletApi by lazy {
        ApiFactory.TicketService.instance.walletApi
    }

    /**
     * 充值记录
     */
    fun getRechargeRecords(payChannel: Int = -1,
                           status: Int = -1,
                           month: String = "",
                           offset: Int = 0,
                           limit: Int = 10): Observable<BasePageProtocol<RecordProtocol>> {
        // Every key is always sent, even when a default is used, so getRechargeRecords() sends
        // payChannel=-1, status=-1, month as an empty string, offset=0 and limit=10.
        val map = hashMapOf<String, String>()
        map["payChannel"] = "$payChannel"
        map["status"] = "$status"
        map["month"] = month
        map["offset"] = "$offset"
        map["limit"] = "$limit"
        return walletApi.getRechargeRecords(map).transform()
    }

    /**
     * 提现记录
     */
    fun getWithdrawRecords(status: Int = -1,
                           beginDate: String,
                           endDate: String,
                           offset: Int = 0,
                           limit: Int = 10): Observable<BasePageProtocol<RecordProtocol>> {
        // Unlike the recharge history, beginDate and endDate have no defaults and must be
        // supplied, while status still defaults to -1 and is sent as "-1".
        val map = hashMapOf<String, String>()
        map["status"] = "$status"
        map["beginDate"] = beginDate
        map["endDate"] = endDate
        map["offset"] = "$offset"
        map["limit"] = "$limit"
        return walletApi.getWithdrawRecords(map).transform()
    }

    /**
     * 充值
     */
    fun recharge(amount: Int, payChannel: Int): Observable<JsonObject> {
        val map = hashMapOf<String, String>()
        // The amount here is an Int sent as decimal text, for example 50 becomes "50", whereas
        // sendSms and withdraw take the amount as a String and pass it through unchanged.
        map["amount"] = "$amount"
        map["payChannel"] = "$payChannel"
        return walletApi.recharge(map).transform()
    }

    /**
     * 充值配置
     */
    fun getRechargeConfig(): Observable<RechargeConfigProtocol> {
        return walletApi.getRechargeConfig().transform()
    }

    /**
     * 充值信息查询
     */
    fun getRechargeInfo(chargeId: String): Observable<JsonObject> {
        // The chargeId is passed as given, with no check for an empty value.
        val map = hashMapOf<String, String>()
        map["chargeId"] = chargeId
        return walletApi.getRechargeInfo(map).transform()
    }


    /**
     * 账户余额
     */
    fun getAccountBalance(): Observable<AccountBalanceProtocol> {
        return walletApi.getAccountBalance().transform()
    }

    /**
     * 提现配置
     */
    fun getWithdrawConfig(): Observable<WithdrawConfigProtocol> {
        return walletApi.getWithdrawConfig().transform()
    }

    /**
     * 提现条件
     */
    fun getWithdrawCondition(): Observable<WithdrawConditionProtocol> {
        return walletApi.getWithdrawCondition().transform()
    }

    /**
     * 提现前请求验证码的图片验证码
     * 返回图片byteStream的还使用ResponseBody
     */
    fun getGraphicVerifyCode(codeKey: String): Observable<ResponseBody> {
        val map = hashMapOf<String, String>()
        map["key"] = codeKey
        // Skips transform so the caller receives the image bytes as a ResponseBody; the request
        // runs on the IO scheduler and results arrive on the Android main thread, and the caller
        // owns the body and should consume or close it.
        return walletApi.getGraphicVerifyCode(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 提现前请求验证码
     */
    fun sendSms(codeKey: String, code: String, amount:String): Observable<String> {
        // The codeKey sent as vCodeKey pairs with the key passed to getGraphicVerifyCode, and code
        // is the text the user read from that image.
        val map = hashMapOf<String, String>()
        map["vCodeKey"] = codeKey
        map["vCode"] = code
        map["amount"] = amount
        // Results come back as a String through transformMessage rather than as a parsed object.
        return walletApi.sendSms(map).transformMessage()
    }

    /**
     * 提现
     */
    fun withdraw(money: String, smsCode: String, type: Int): Observable<String> {
        // The money argument is sent under the key "amount", and type is converted to decimal
        // text.
        val map = hashMapOf<String, String>()
        map["amount"] = money
        map["smsCode"] = smsCode
        map["type"] = "$type"
        return walletApi.withdraw(map).transformMessage()
    }


    /**
     * 检测支付密码
     */
    fun checkPasswordByPayPassword(password: String): Observable<String> {
        val map = hashMapOf<String, String>()
        map["password"] = password
        return walletApi.checkPasswordByPayPassword(map).transformMessage()
    }

    /**
     * 初始化支付密码
     */
    fun initPasswordByPayPassword(password: String): Observable<String> {
        val map = hashMapOf<String, String>()
        map["password"] = password
        return walletApi.initPasswordByPayPassword(map).transformMessage()
    }

    /**
     * 请求图片验证码
     */
    fun getGraphicVerifyCodeByPayPassword(codeKey: String): Observable<ResponseBody> {
        val map = hashMapOf<String, String>()
        map["key"] = codeKey
        // Same threading and raw-body handling as getGraphicVerifyCode, but against the
        // pay-password endpoint.
        return walletApi.getGraphicVerifyCodeByPayPassword(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 发送验证码
     */
    fun sendSmsByPayPassword(codeKey: String, code: String): Observable<String> {
        // Sends the same vCodeKey and vCode pair as sendSms but without an amount.
        val map = hashMapOf<String, String>()
        map["vCodeKey"] = codeKey
        map["vCode"] = code
        return walletApi.sendSmsByPayPassword(map).transformMessage()
    }

    /**
     * 修改支付密码
     */
    fun changePasswordByPayPassword(oldPassword: String, password: String): Observable<String> {
        val map = hashMapOf<String, String>()
        map["oldPassword"] = oldPassword
        map["password"] = password
        return walletApi.changePasswordByPayPassword(map).transformMessage()
    }

    /**
     * 找回支付密码
     */
    fun retrievePasswordByPayPassword(smsCode: String, password: String): Observable<String> {
        val map = hashMapOf<String, String>()
        // The SMS code is sent under the key "sms", not "smsCode" as in withdraw.
        map["sms"] = smsCode
        map["password"] = password
        return walletApi.retrievePasswordByPayPassword(map).transformMessage()
    }

    /**
     * 检查支付密码是否初始化
     */
    fun checkInitByPayPassword(): Observable<JsonObject> {
        return walletApi.checkInitByPayPassword().transform()
    }

    /**
     * 我的钱包 条件筛选
     */
    fun getWalletRecordConditions(): Observable<ConditionProtocol> {
        return walletApi.getWalletRecordConditions().transform()
    }

    /**
     * 我的钱包 收支明细
     */
    fun getWalletRecords(direction:String,month:String,offset:Int,limit:Int): Observable<BasePageProtocol<BillProtocol>> {
        // No defaults here, and offset and limit are converted with toString, so offset 20 with
        // limit 10 sends "20" and "10".
        val map = hashMapOf<String, String>()
        map["direction"] = direction
        map["month"] = month
        map["offset"] = offset.toString()
        map["limit"] = limit.toString()
        return walletApi.getWalletRecords(map).transform()
    }

    /**
     * 查询订单的信息
     */
    fun getOrderInfo(params:Map<String, String>): Observable<OrderInfoProtocol> {
        // The params map is passed through untouched, so the caller decides every key and value.
        return walletApi.getOrderInfo(params).transform()
    }
    /**
     * 支付订单
     */
    fun payOrder(params:Map<String, String>): Observable<JsonObject> {
        // Like getOrderInfo, the map goes to the API as given and the result is returned as a
        // JsonObject.
        return walletApi.payOrder(params).transform()
    }
}
