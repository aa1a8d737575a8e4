/*
 * Holds the authentication state and level as ints, with the refusal reason, real name and
 * certificate number as strings.
 */
package cn.ixdeno.guild.protocol;

/**
 * Real-name authentication state (2 in review, 3 refused) and level (4 complete).
 */
public class CertifyStatusProtocol {
    /**
     * Primitive ints read as 0 when not set.
     */
    private int state;
    private String reject;
    private int realAuthLevel;
    private String realName;
    private String certypeNumber;

    public int getState() {
        return state;
    }

    public String getReject() {
        return reject;
    }

    public int getRealAuthLevel() {
        return realAuthLevel;
    }

    public String getRealName() {
        return realName;
    }

    public String getCertypeNumber() {
        return certypeNumber;
    }
}
