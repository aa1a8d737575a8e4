/*
 * Logs the throwable at error level, with the context's simple class name as the message, or an
 * empty message when the context is null.
 */
package cn.ixdeno.guild.util

import android.content.Context
import android.util.Log

/**
 * 记录捕获到的异常, 自身从不抛出.
 */
object ErrorReporter {
    @JvmField
    val instance = this

    fun report(context: Context?, throwable: Throwable) {
        Log.e("ErrorReporter", context?.javaClass?.simpleName ?: "", throwable)
    }
}
