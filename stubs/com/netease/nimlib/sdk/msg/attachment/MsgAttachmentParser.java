// Stand-in for the IM SDK's MsgAttachmentParser: builds a custom attachment from its JSON.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String json);
}
