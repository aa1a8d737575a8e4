/*
 * Builds the app's single Retrofit instance and hands out its API interfaces through the
 * TicketService singleton. The OkHttp client runs HeaderInterceptor and then ServerInterceptor, so
 * the guild.server system property can send any request to another server. The Retrofit instance
 * is created lazily, and so is each API proxy. All proxies share the one client.
 */
package cn.ixdeno.guild.retrofit.http

import cn.ixdeno.guild.retrofit.api.GuildApi
import cn.ixdeno.guild.retrofit.api.MemberApi
import cn.ixdeno.guild.retrofit.api.PassportApi
import cn.ixdeno.guild.retrofit.api.WalletApi
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 一个OkHttp客户端(HeaderInterceptor签名/ST), 一个Retrofit; 接口都写完整地址.
 * 系统属性guild.server(如http://127.0.0.1:8089)设置时, 所有请求改发到该地址, 路径和参数不变.
 */
object ApiFactory {

    /**
     * Built on first access to any TicketService API property. Retrofit requires a base URL, but
     * the absolute URLs in the interface annotations take its place.
     */
    private val retrofit: Retrofit by lazy {
        // Application interceptors run in the order they are added, so HeaderInterceptor sees each
        // request before its host is rewritten.
        val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).addInterceptor(ServerInterceptor).build()
        // Scalars is registered before Gson so that a response declared as a plain String, such as
        // the ticket call, is read as raw text instead of parsed as JSON.
        Retrofit.Builder()
                .baseUrl("https://api.example/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /** Read on every request, so a run or test may point the app at its server at any time. */
    private object ServerInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // When the property is unset, the request passes through unchanged.
            val server = System.getProperty("guild.server") ?: return chain.proceed(request)
            // An unparseable value fails the request with an exception that names the value,
            // rather than falling back to the original host.
            val target = HttpUrl.parse(server) ?: throw IllegalArgumentException("guild.server: $server")
            // Only the scheme, host and port come from the property. The request keeps its own
            // path, query and headers, so any path in the property is ignored.
            val url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build()
            return chain.proceed(request.newBuilder().url(url).build())
        }
    }

    /**
     * The private constructor and the lazy companion instance make this a process-wide singleton.
     * JvmStatic exposes getInstance to Java as a static method.
     */
    class TicketService private constructor() {
        companion object {
            @JvmStatic
            val instance: TicketService by lazy { TicketService() }
        }

        val passportApi: PassportApi by lazy { retrofit.create(PassportApi::class.java) }
        val memberApi: MemberApi by lazy { retrofit.create(MemberApi::class.java) }
        val guildApi: GuildApi by lazy { retrofit.create(GuildApi::class.java) }
        val walletApi: WalletApi by lazy { retrofit.create(WalletApi::class.java) }

        /** BaseWebActivity: getService().requestServiceTicket(data, tgt), 即PassportApi.getSt */
        fun getService(): TicketService = this

        /**
         * Copies data into a new HashMap before passing it to PassportApi.getSt. It returns a Call
         * rather than an Observable, so the caller decides how to run it.
         */
        fun requestServiceTicket(data: Map<String, String>, tgt: String): Call<String> = passportApi.getSt(HashMap(data), tgt)
    }
}
