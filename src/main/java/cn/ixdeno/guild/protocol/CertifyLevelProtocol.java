/*
 * Declares a class without fields or methods; only the default constructor exists.
 */
package cn.ixdeno.guild.protocol;

public class CertifyLevelProtocol {
}
