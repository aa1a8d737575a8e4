package cn.ixdeno.guild.protocol;

/**
 * System config: URL prefixes that load with a ticket.
 */
public class SystemConfigProtocol {
    /**
     * Null when the reply has no urls; the getter returns this array itself.
     */
    private String[] urls;

    public String[] getUrls() {
        return urls;
    }
}
