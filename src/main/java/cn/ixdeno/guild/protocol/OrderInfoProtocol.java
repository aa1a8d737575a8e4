package cn.ixdeno.guild.protocol;

/**
 * An order paid in a web page.
 */
public class OrderInfoProtocol {
    private String orderId;
    /**
     * amount is text as sent; nothing here parses or checks it.
     */
    private String amount;
    private String subject;

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubject() {
        return subject;
    }
}
