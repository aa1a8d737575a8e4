/*
 * Holds the available balance as a string behind one getter.
 */
package cn.ixdeno.guild.protocol;

/**
 * Wallet balance.
 */
public class AccountBalanceProtocol {
    private String available;

    public String getAvailable() {
        return available;
    }
}
