/*
 * Declares an empty public class with no fields or methods of its own.
 */
package cn.ixdeno.guild.protocol;

public class AboutConfigProtocol {
}
