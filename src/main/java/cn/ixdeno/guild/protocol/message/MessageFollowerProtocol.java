/*
 * Declares an empty public class; instances carry no data at all.
 */
package cn.ixdeno.guild.protocol.message;

public class MessageFollowerProtocol {
}
