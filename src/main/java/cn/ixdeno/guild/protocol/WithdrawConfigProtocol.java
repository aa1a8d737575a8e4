/*
 * Holds the minimum and maximum withdraw amounts, both kept as strings rather than numbers.
 */
package cn.ixdeno.guild.protocol;

/**
 * Withdraw limits.
 */
public class WithdrawConfigProtocol {
    private String minAmount;
    private String maxAmount;

    public String getMinAmount() {
        return minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }
}
