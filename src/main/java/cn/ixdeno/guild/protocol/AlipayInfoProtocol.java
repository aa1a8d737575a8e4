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

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getFullAccount() {
        return fullAccount;
    }

    public void setFullAccount(String fullAccount) {
        this.fullAccount = fullAccount;
    }

    public String getUpdatedDateStr() {
        return updatedDateStr;
    }

    public void setUpdatedDateStr(String updatedDateStr) {
        this.updatedDateStr = updatedDateStr;
    }
}
