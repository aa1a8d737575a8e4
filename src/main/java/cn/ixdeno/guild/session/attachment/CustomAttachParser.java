/*
 * Turns the JSON written by CustomAttachment.toJson back into an attachment object. Each subclass
 * passes one of these type numbers to CustomAttachment's constructor, so a sent attachment parses
 * back into its own class. The data object, when present, becomes that attachment's field store.
 */
package cn.ixdeno.guild.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Reads a custom attachment from its JSON: the "type" key picks the class, "data" holds its
 * fields. An unknown type or bad JSON gives null.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    /**
     * toJson writes these numbers and parse reads them back, so a subclass's constant and its case
     * below must stay the same number.
     */
    static final int TYPE_ROCK_PAPER_SCISSORS = 1;
    static final int TYPE_RTS = 2;
    static final int TYPE_RED_PACKET = 3;
    static final int TYPE_SHARE = 4;
    static final int TYPE_SERVICE_ARTICLE = 5;
    static final int TYPE_SERVICE_LINK = 6;
    static final int TYPE_SERVICE_NOTIFICATION = 7;

    /**
     * The same two keys that CustomAttachment.toJson writes.
     */
    static final String KEY_TYPE = "type";
    static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment;
        try {
            JSONObject object = JSON.parseObject(json);
            // getIntValue gives 0 for a missing type, which matches no case and returns null. For
            // example, {"type":3} yields a RedPacketAttachment.
            switch (object.getIntValue(KEY_TYPE)) {
                case TYPE_ROCK_PAPER_SCISSORS:
                    attachment = new RockPaperScissorsAttachment();
                    break;
                case TYPE_RTS:
                    attachment = new RtsAttachment();
                    break;
                case TYPE_RED_PACKET:
                    attachment = new RedPacketAttachment();
                    break;
                case TYPE_SHARE:
                    attachment = new ShareAttachment();
                    break;
                case TYPE_SERVICE_ARTICLE:
                    attachment = new ServiceArticleAttachment();
                    break;
                case TYPE_SERVICE_LINK:
                    attachment = new ServiceLinkAttachment();
                    break;
                case TYPE_SERVICE_NOTIFICATION:
                    attachment = new ServiceNotificationAttachment();
                    break;
                default:
                    return null;
            }
            // If data is missing, the attachment keeps its own empty JSONObject, so its getters
            // return null instead of failing on a null object.
            JSONObject data = object.getJSONObject(KEY_DATA);
            if (data != null) {
                attachment.data = data;
            }
        } catch (Exception e) {
            // Any exception here, such as from malformed JSON, ends with the caller receiving
            // null.
            return null;
        }
        return attachment;
    }
}
