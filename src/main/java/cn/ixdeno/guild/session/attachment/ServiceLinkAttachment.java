/*
 * Reads a single link card straight from the data object. Each getter looks up its key on every
 * call and returns null when the key is missing.
 */
package cn.ixdeno.guild.session.attachment;

/**
 * A service account's link card: {"title", "description", "imageUrl", "url"}.
 */
public class ServiceLinkAttachment extends CustomAttachment {

    public ServiceLinkAttachment() {
        super(CustomAttachParser.TYPE_SERVICE_LINK);
    }

    public String getTitle() {
        return data.getString("title");
    }

    public String getDescription() {
        return data.getString("description");
    }

    public String getImageUrl() {
        return data.getString("imageUrl");
    }

    public String getUrl() {
        return data.getString("url");
    }
}
