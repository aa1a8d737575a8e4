package cn.ixdeno.guild.protocol;

/**
 * Digits to read aloud in the authentication video, the tips (HTML) and the longest recording in seconds.
 */
public class VideoPinProtocol {
    private String tips;
    /**
     * In seconds; reads as 0 when the reply leaves it out.
     */
    private int maxTime;
    private String pin;

    public String getTips() {
        return tips;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public String getPin() {
        return pin;
    }
}
