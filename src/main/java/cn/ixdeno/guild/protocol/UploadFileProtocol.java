package cn.ixdeno.guild.protocol;

/**
 * An uploaded certification picture or video.
 */
public class UploadFileProtocol {
    /**
     * Null when the upload reply has no url.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
