/*
 * Defines an empty class: nothing is stored and nothing is computed here.
 */
package cn.ixdeno.guild.protocol;

public class CheckVersionProtocol {
}
