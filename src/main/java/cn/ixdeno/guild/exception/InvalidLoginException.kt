package cn.ixdeno.guild.exception

/**
 * 无效登录凭证的异常.
 */
class InvalidLoginException : Exception("登录状态已过期，请重新登录.")
