package cn.ixdeno.guild.session.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A custom message attachment, sent as {"type": n, "data": {...}} and read back by
 * {@link CustomAttachParser}. The getters read straight from the data object.
 */
public abstract class CustomAttachment implements MsgAttachment {

    private final int type;

    /**
     * Starts empty and is never set to null by the parser, so toJson always writes a "data"
     * object.
     */
    protected JSONObject data = new JSONObject();

    CustomAttachment(int type) {
        this.type = type;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        // Uses the parser's keys so a round trip keeps the type. The send flag is ignored; both
        // directions get the same JSON.
        object.put(CustomAttachParser.KEY_TYPE, type);
        object.put(CustomAttachParser.KEY_DATA, data);
        return object.toJSONString();
    }
}
