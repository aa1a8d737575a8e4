package cn.ixdeno.guild.session.attachment;

/**
 * A text notice about a whiteboard (RTS) session: {"content"}.
 */
public class RtsAttachment extends CustomAttachment {

    public RtsAttachment() {
        super(CustomAttachParser.TYPE_RTS);
    }

    /**
     * Null when data has no "content".
     */
    public String getContent() {
        return data.getString("content");
    }
}
