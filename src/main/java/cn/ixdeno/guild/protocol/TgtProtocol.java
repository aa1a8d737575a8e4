package cn.ixdeno.guild.protocol;

/**
 * Ticket granting ticket returned by the login calls.
 */
public class TgtProtocol {
    /**
     * Only the ticket string; nothing here checks that it is present.
     */
    private String tgt;

    public String getTgt() {
        return tgt;
    }
}
