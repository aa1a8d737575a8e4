package cn.ixdeno.guild.retrofit.api

import cn.ixdeno.guild.protocol.AccountBalanceProtocol
import cn.ixdeno.guild.protocol.BasePageProtocol
import cn.ixdeno.guild.protocol.BaseProtocol
import cn.ixdeno.guild.protocol.BillProtocol
import cn.ixdeno.guild.protocol.ConditionProtocol
import cn.ixdeno.guild.protocol.OrderInfoProtocol
import cn.ixdeno.guild.protocol.RechargeConfigProtocol
import cn.ixdeno.guild.protocol.RecordProtocol
import cn.ixdeno.guild.protocol.WithdrawConditionProtocol
import cn.ixdeno.guild.protocol.WithdrawConfigProtocol
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 钱包服务.
 */
interface WalletApi {

    /** 充值记录 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/recharge/records")
    fun getRechargeRecords(@FieldMap params: Map<String, String>): Observable<BaseProtocol<BasePageProtocol<RecordProtocol>>>

    /** 提现记录 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/withdraw/records")
    fun getWithdrawRecords(@FieldMap params: Map<String, String>): Observable<BaseProtocol<BasePageProtocol<RecordProtocol>>>

    /** 充值 (data 为支付 charge) */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/recharge")
    fun recharge(@FieldMap params: Map<String, String>): Observable<BaseProtocol<JsonObject>>

    /** 充值配置 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/wallet/recharge/config")
    fun getRechargeConfig(): Observable<BaseProtocol<RechargeConfigProtocol>>

    /** 充值信息查询 (data 为支付 charge) */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/recharge/info")
    fun getRechargeInfo(@FieldMap params: Map<String, String>): Observable<BaseProtocol<JsonObject>>

    /** 账户余额 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/wallet/balance")
    fun getAccountBalance(): Observable<BaseProtocol<AccountBalanceProtocol>>

    /** 提现配置 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/wallet/withdraw/config")
    fun getWithdrawConfig(): Observable<BaseProtocol<WithdrawConfigProtocol>>

    /** 提现条件 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/wallet/withdraw/condition")
    fun getWithdrawCondition(): Observable<BaseProtocol<WithdrawConditionProtocol>>

    /** 提现图片验证码 (PNG) */
    @GET("https://api.example/api/v1/wallet/withdraw/captcha")
    fun getGraphicVerifyCode(@QueryMap params: Map<String, String>): Observable<ResponseBody>

    /** 提现短信验证码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/withdraw/sms")
    fun sendSms(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 提现 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/withdraw")
    fun withdraw(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 检测支付密码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/paypassword/check")
    fun checkPasswordByPayPassword(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 初始化支付密码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/paypassword/init")
    fun initPasswordByPayPassword(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 支付密码图片验证码 (PNG) */
    @GET("https://api.example/api/v1/wallet/paypassword/captcha")
    fun getGraphicVerifyCodeByPayPassword(@QueryMap params: Map<String, String>): Observable<ResponseBody>

    /** 支付密码短信验证码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/paypassword/sms")
    fun sendSmsByPayPassword(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 修改支付密码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/paypassword/change")
    fun changePasswordByPayPassword(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 找回支付密码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/paypassword/retrieve")
    fun retrievePasswordByPayPassword(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 支付密码是否已设置 (data 含 init) */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/wallet/paypassword/status")
    fun checkInitByPayPassword(): Observable<BaseProtocol<JsonObject>>

    /** 收支明细筛选条件 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/wallet/bill/conditions")
    fun getWalletRecordConditions(): Observable<BaseProtocol<ConditionProtocol>>

    /** 收支明细 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/wallet/bill/records")
    fun getWalletRecords(@FieldMap params: Map<String, String>): Observable<BaseProtocol<BasePageProtocol<BillProtocol>>>

    /** 查询订单信息 (网页支付) */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://pay.vendor.example/api/v1/pay/order")
    fun getOrderInfo(@FieldMap params: Map<String, String>): Observable<BaseProtocol<OrderInfoProtocol>>

    /** 支付订单 (data 含 return_url) */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://pay.vendor.example/api/v1/pay/submit")
    fun payOrder(@FieldMap params: Map<String, String>): Observable<BaseProtocol<JsonObject>>
}
