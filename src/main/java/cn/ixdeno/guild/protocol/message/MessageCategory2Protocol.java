/*
 * Declares a public class with no members beyond the implicit constructor.
 */
package cn.ixdeno.guild.protocol.message;

public class MessageCategory2Protocol {
}
