package cn.ixdeno.guild.session.attachment;

/**
 * A shared web page: {"title", "desc", "imgUrl", "link"}. The web page screen fills it with the
 * setters; the share card reads it with the getters.
 */
public class ShareAttachment extends CustomAttachment {

    public ShareAttachment() {
        super(CustomAttachParser.TYPE_SHARE);
    }

    public String getTitle() {
        return data.getString("title");
    }

    /**
     * Getter and setter names differ from the wire keys: description is "desc", image URL
     * "imgUrl", URL "link". Renaming a key breaks shares already sent.
     */
    public void setTitle(String title) {
        data.put("title", title);
    }

    public String getDescription() {
        return data.getString("desc");
    }

    public void setDesc(String desc) {
        data.put("desc", desc);
    }

    public String getImageUrl() {
        return data.getString("imgUrl");
    }

    public void setImgUrl(String imgUrl) {
        data.put("imgUrl", imgUrl);
    }

    public String getUrl() {
        return data.getString("link");
    }

    public void setLink(String link) {
        data.put("link", link);
    }
}
