/*
 * Defines a class that stores no fields and offers no methods.
 */
package cn.ixdeno.guild.protocol.message;

public class MessageDynamicProtocol {
}
