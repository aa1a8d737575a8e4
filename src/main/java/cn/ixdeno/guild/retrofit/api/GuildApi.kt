package cn.ixdeno.guild.retrofit.api

import cn.ixdeno.guild.protocol.AboutConfigProtocol
import cn.ixdeno.guild.protocol.AccountSearchProtocol
import cn.ixdeno.guild.protocol.BaseProtocol
import cn.ixdeno.guild.protocol.CheckVersionProtocol
import cn.ixdeno.guild.protocol.MpListProtocol
import cn.ixdeno.guild.protocol.SystemConfigProtocol
import cn.ixdeno.guild.protocol.TgtProtocol
import cn.ixdeno.guild.protocol.UserInfoProtocol
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 公会服务: 登录, 找回密码, 用户信息, 系统配置, 服务号.
 */
interface GuildApi {

    /** 检查版本 */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/app/version")
    fun checkVersion(@FieldMap params: Map<String, String>): Observable<BaseProtocol<CheckVersionProtocol>>

    /** 意见反馈 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/app/feedback")
    fun feedback(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 按用户编号查找云信账号 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/user/search")
    fun searchNimAccount(@FieldMap params: Map<String, String>): Observable<BaseProtocol<AccountSearchProtocol>>

    /** 用户信息 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/user/info")
    fun getUserInfo(): Observable<BaseProtocol<UserInfoProtocol>>

    /** 关于 */
    @GET("https://api.example/api/v1/app/about")
    fun getAboutConfig(): Observable<BaseProtocol<AboutConfigProtocol>>

    /** 图片验证码 (PNG) */
    @GET("https://api.example/api/v1/captcha/image")
    fun getGraphicVerifyCode(@QueryMap params: Map<String, String>): Observable<ResponseBody>

    /** 找回密码: 校验短信验证码, data 为 idenKey */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/password/retrieve/check")
    fun retrieveCheckSms(@FieldMap params: Map<String, String>): Observable<BaseProtocol<String>>

    /** 发送短信验证码 */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/sms/bind")
    fun bindMobileSendSms(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 找回密码: 设置新密码 */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/password/retrieve/change")
    fun retrieveChangePassword(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 账号密码登录 */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/auth/password")
    fun loginByPassword(@FieldMap params: Map<String, String>): Observable<BaseProtocol<TgtProtocol>>

    /** 修改头像 (data 含 url) */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/user/photo")
    fun changeHead(@FieldMap params: Map<String, String>): Observable<BaseProtocol<JsonObject>>

    /** 修改用户信息 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/user/update")
    fun changeUserInfo(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 系统配置 */
    @GET("https://api.example/api/v1/app/config")
    fun getSystemConfig(): Observable<BaseProtocol<SystemConfigProtocol>>

    /** 服务号消息 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/service/message")
    fun getServiceMessage(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 服务号信息 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/service/info")
    fun getServiceInfo(@Query("accId") accId: String): Observable<BaseProtocol<JsonObject>>

    /** 发送短信验证码 (找回密码) */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/sms/retrieve")
    fun retrieveSendSms(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /** 微信登录后绑定手机号 */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/auth/bind")
    fun bindMobile(@FieldMap params: Map<String, String>): Observable<BaseProtocol<TgtProtocol>>

    /** 服务号列表 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/service/list")
    fun getMpList(): Observable<BaseProtocol<MpListProtocol>>
}
