/*
 * Turns a failed request's Throwable into a short message for the user, through one shared
 * instance that is created on first use. checkError tests connectivity before anything else, so
 * with no network every error, even a ServerException, gives the network message. With a network,
 * it matches the throwable's type in a fixed order and falls back to the generic request message.
 */
package cn.ixdeno.guild.retrofit.http

import android.accounts.NetworkErrorException
import cn.ixdeno.guild.NimApplication
import cn.ixdeno.guild.exception.ServerException
import cn.ixdeno.guild.util.NetworkUtils
import com.google.gson.JsonSyntaxException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * The constructor is private, so getInstance is the only way to obtain an ErrorHelper.
 */
class ErrorHelper private constructor() {
    companion object {
        private var errorHelper: ErrorHelper? = null
        private val NETWORK_FAILURE: String = "网络连接错误!"
        private val REQUEST_FAILURE: String = "数据获取失败!"
        private val RESPONSE_FAILURE: String = "数据返回出错!"
        private val RESPONSE_GSON_FAILURE: String = "数据解析有误!"

        /**
         * The instance is checked once without the lock and again inside it, so threads that race
         * on the first call still create only one instance.
         */
        fun getInstance(): ErrorHelper {
            if (errorHelper == null) {
                synchronized(ErrorHelper::class.java) {
                    if (errorHelper == null) {
                        errorHelper = ErrorHelper()
                    }
                }
            }
            return errorHelper!!
        }
    }

    /**
     * For example, with a network a JsonSyntaxException gives the parse message, and a
     * ServerException with a null message gives RESPONSE_FAILURE.
     */
    fun checkError(throwable: Throwable): String {
        return when {
            // 网络状态
            !NetworkUtils.isHaveInternet(NimApplication.getInstance()) -> NETWORK_FAILURE
            // 还原http失败提示
            throwable is ServerException -> throwable.message ?: RESPONSE_FAILURE
            // 网络问题
            throwable is UnknownHostException || throwable is ConnectException || throwable is HttpException || throwable is NetworkErrorException -> NETWORK_FAILURE
            // gson解析错误
            throwable is JsonSyntaxException -> RESPONSE_GSON_FAILURE
            else -> REQUEST_FAILURE
        }
    }
}
