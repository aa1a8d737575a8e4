package cn.ixdeno.guild.protocol;

/**
 * Wallet balance.
 */
public class AccountBalanceProtocol {
    private String available;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }
}
