/*
 * Holds the bound account's pay name, full account and update date, all strings, each read through
 * one getter.
 */
package cn.ixdeno.guild.protocol;

/**
 * The bound Alipay account.
 */
public class AlipayInfoProtocol {
    private String payName;
    private String fullAccount;
    private String updatedDateStr;

    public String getPayName() {
        return payName;
    }

    public String getFullAccount() {
        return fullAccount;
    }

    public String getUpdatedDateStr() {
        return updatedDateStr;
    }
}
