/*
 * Wraps a red packet's data object. Each getter reads its key on every call and returns null when
 * that key is absent.
 */
package cn.ixdeno.guild.session.attachment;

/**
 * A red packet: {"content", "name", "redPacketId"}.
 */
public class RedPacketAttachment extends CustomAttachment {

    public RedPacketAttachment() {
        super(CustomAttachParser.TYPE_RED_PACKET);
    }

    public String getContent() {
        return data.getString("content");
    }

    public String getName() {
        return data.getString("name");
    }

    public String getRedPacketId() {
        return data.getString("redPacketId");
    }
}
