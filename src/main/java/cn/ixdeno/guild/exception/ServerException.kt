package cn.ixdeno.guild.exception

/**
 * 服务器返回失败时的异常, 带服务器的code和msg.
 */
class ServerException(val code: String?, message: String?) : Exception(message)
