/*
 * An OkHttp interceptor that adds User-Agent and Accept headers to every request. For requests
 * flagged with a user-check header, it also signs the collected parameters and attaches the
 * service URL, the signing time and the shared cached ST. After the call it reads the JSON code in
 * the body. On 023 or 025 it asks the ticket endpoint for a new ST using the stored guild TGT,
 * keeps that ST in cacheST and runs the interception once more. A thread-local flag stops that
 * retry from starting another refresh, and a failed ST request with status 400 to 415 is replaced
 * by a synthetic login-invalid response.
 */
package cn.ixdeno.guild.retrofit.http

import android.os.Build
import cn.ixdeno.guild.NimApplication
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.util.PreferenceUtils
import cn.ixdeno.guild.util.RequestSigner
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * 为request加入userAgent描述及签名, ST失效时重新获取ST.
 */
class HeaderInterceptor : Interceptor {
    /**
     * This flag is null except while the nested retry runs on the same thread, where it is true,
     * so a retry that gets 023 or 025 again is returned as it is.
     */
    private val retrying = ThreadLocal<Boolean>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val builder = request.newBuilder()
        // userAgent
        var userClient: String = System.getProperty("http.agent", Build.FINGERPRINT)
        // The agent text is kept from its first space onward, so "A B" gives the suffix " B" with
        // its leading space. A string with no space is appended whole.
        val index: Int = userClient.indexOf(" ")
        if (index != -1) {
            userClient = userClient.substring(index)
        }
        builder.addHeader("User-Agent", "DEMO_APP" + File.separator + "1.4.4" + userClient)
        // Accept
        builder.addHeader("Accept", "application/json")
        // 用户签名/服务器地址/签名时间/ST
        if (request.header("user-check")?.toBoolean() == true) {
            // The flag is removed from the outgoing request, but it was read from the original
            // request, so the check above still sees it.
            builder.removeHeader("user-check")
            val params = HashMap<String, String>()
            // FormBody去取参数
            val reqBody = request.body()
            // Form fields are signed. A GET request's query parameters are used only when there is
            // no form body.
            if (reqBody != null && reqBody is FormBody) {
                for (i in 0 until reqBody.size()) {
                    params[reqBody.name(i)] = reqBody.value(i)
                }
            } else {
                if ("GET".equals(request.method(), ignoreCase = true)) {
                    request.url().queryParameterNames()?.forEach { name ->
                        params[name] = request.url().queryParameter(name) ?: ""
                    }
                }
            }
            // Multipart取参数
            if (request.header("user-upload")?.toBoolean() == true) {
                // Upload requests add their query parameters to any form fields already collected.
                // A query name that matches a field overwrites the field's value.
                builder.removeHeader("user-upload")
                request.url().queryParameterNames()?.forEach { name ->
                    params[name] = request.url().queryParameter(name) ?: ""
                }
            }
            val time = System.currentTimeMillis()
            // The time given to the signer is the same value sent in cas-client-time. A null
            // signature leaves the sign header out.
            val sign = RequestSigner.sign(time, params)
            if (sign != null) {
                builder.addHeader("cas-client-sign", sign)
            }
            builder.addHeader("cas-client-service", request.url().toString())
            builder.addHeader("cas-client-time", time.toString())
            // cacheST lives in the companion, so every instance and thread sends the same ST.
            builder.addHeader("cas-client-st", cacheST)
        }
        request = builder.build()
        // 处理请求
        var response = chain.proceed(request)
        // cas重发
        try {
            // Buffering the whole body and reading a clone leaves the original bytes unread for
            // the caller.
            val responseBody = response.body()
            if (responseBody != null) {
                val source = responseBody.source()
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer()
                // Read a copy so the body stays readable downstream.
                val responseBodyString = buffer.clone().readString(Charset.forName("UTF-8"))
                // A body that is not JSON throws here. The catch below then returns the response
                // unchanged.
                val jsonObject = JSONObject(responseBodyString)
                val code = jsonObject.optString("code")
                // Only these two codes start an ST refresh with the stored guild TGT, and only
                // outside a retry. Any other code, or one the retry gets again, passes through.
                if ((code == "023" || code == "025") && retrying.get() == null) {
                    // 直接拿公会的 tgt
                    val tgt = PreferenceUtils.getPrefString(NimApplication.getInstance(), PreferenceConstant.KEY_BASIC_TGT, PreferenceConstant.BASIC_TGT_DEFAULT)
                    val requestBuilder = Request.Builder()
                    // The TGT comes from preferences, with the default used when none is stored.
                    // The ST is requested for the signed request's URL, which is URL-encoded into
                    // the service field.
                    requestBuilder.url("https://auth.example/m1/tickets/" + tgt)
                    var body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                            "service=" + URLEncoder.encode(request.url().toString(), "UTF-8"))
                    requestBuilder.post(body)
                    // 用TGT请求ST
                    val tgtResponse = chain.proceed(requestBuilder.build())
                    // 成功
                    if (tgtResponse.isSuccessful) {
                        // An empty ST body stores the default ST instead.
                        cacheST = tgtResponse.body()?.string() ?: PreferenceConstant.BASIC_ST_DEFAULT
                        // Runs the whole interception once more on the chain's original request,
                        // so the retry is signed again and carries the new cacheST.
                        retrying.set(true)
                        // The finally block clears the flag even if the retry throws. That
                        // exception is swallowed below, and the first response is returned.
                        response = try { intercept(chain) } finally { retrying.remove() }
                    } else {
                        // ST获取失败: 400~415返回登录失效, 否则返回本次响应
                        if (tgtResponse.code() >= 400 && tgtResponse.code() <= 415) {
                            // The ST request failed with a client error, so the original response
                            // is replaced by the login-invalid one.
                            response = loginInvalid(response).build()
                        }
                    }
                }
            }
        } catch (ignore: Exception) {
        }

        // This is the original response, the retried one, or the synthetic login-invalid one.
        return response
    }

    /**
     * The response keeps the original request and headers, but its status is forced to 200 and its
     * body carries code -999. Callers therefore read the failure from the JSON, not from the HTTP
     * status.
     */
    private fun loginInvalid(response: Response): Response.Builder {
        val builder = response.newBuilder()
        builder.code(200)
        val body = ResponseBody.create(MediaType.parse("text/plan; charset=UTF-8"),
                "{\"code\":\"-999\",\"msg\":\"登录凭证已失效.\",\"success\":\"false\"}")
        builder.body(body)
        return builder
    }

    companion object {
        /**
         * clearCache resets the shared ST to the default, so signed requests send the default
         * until a refresh stores a new value.
         */
        var cacheST: String = PreferenceConstant.BASIC_ST_DEFAULT
        fun clearCache() {
            cacheST = PreferenceConstant.BASIC_ST_DEFAULT
        }
    }
}
