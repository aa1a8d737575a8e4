package cn.ixdeno.guild.protocol;

/**
 * Digits to read aloud in the authentication video, the tips (HTML) and the longest recording in seconds.
 */
public class VideoPinProtocol {
    private String tips;
    private int maxTime;
    private String pin;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
