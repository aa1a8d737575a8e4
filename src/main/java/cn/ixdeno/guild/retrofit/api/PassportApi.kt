package cn.ixdeno.guild.retrofit.api

import cn.ixdeno.guild.protocol.BaseProtocol
import cn.ixdeno.guild.protocol.NimAccountProtocol
import cn.ixdeno.guild.protocol.TgtProtocol
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 登录服务.
 */
interface PassportApi {

    /**
     * 登录账号
     */
    @Headers("user-check:true")
    @POST("https://api.example/api/v1/auth/login")
    fun getAccount(): Observable<BaseProtocol<NimAccountProtocol>>

    /**
     * 获取公会TGT
     */
    @FormUrlEncoded
    @POST("https://api.example/api/v1/auth/tgt")
    fun guildTGT(@FieldMap params: HashMap<String, String>): Observable<BaseProtocol<TgtProtocol>>

    /**
     * 获取ST
     */
    @FormUrlEncoded
    @POST("https://auth.example/m1/tickets/{tgt}")
    fun getSt(@FieldMap params: HashMap<String, String>, @Path("tgt") tgt: String): Call<String>

}
