package cn.ixdeno.guild.protocol;

/**
 * An order paid in a web page.
 */
public class OrderInfoProtocol {
    private String orderId;
    private String amount;
    private String subject;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
