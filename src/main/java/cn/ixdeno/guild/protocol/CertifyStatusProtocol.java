package cn.ixdeno.guild.protocol;

/**
 * Real-name authentication state (2 in review, 3 refused) and level (4 complete).
 */
public class CertifyStatusProtocol {
    private int state;
    private String reject;
    private int realAuthLevel;
    private String realName;
    private String certypeNumber;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReject() {
        return reject;
    }

    public void setReject(String reject) {
        this.reject = reject;
    }

    public int getRealAuthLevel() {
        return realAuthLevel;
    }

    public void setRealAuthLevel(int realAuthLevel) {
        this.realAuthLevel = realAuthLevel;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCertypeNumber() {
        return certypeNumber;
    }

    public void setCertypeNumber(String certypeNumber) {
        this.certypeNumber = certypeNumber;
    }
}
