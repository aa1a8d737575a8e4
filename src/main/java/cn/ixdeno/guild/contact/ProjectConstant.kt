/*
 * Holds the authority string that identifies the app's file provider.
 */
package cn.ixdeno.guild.contact

object ProjectConstant {
    const val FILE_PROVIDER = "cn.ixdeno.guild.fileprovider"
}
