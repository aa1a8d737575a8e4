/*
 * Declares a public class that keeps no fields and defines no behaviour.
 */
package cn.ixdeno.guild.protocol.sns;

public class DiscoveryProtocol {
}
