// Stand-in for the IM SDK's MsgService: sends messages into the in-memory session store.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {
    /** Appends the message to its session; the callback answers success on the main thread. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** The parser that turns an attachment's JSON into a MsgAttachment (used by NimStandIn.putMessage). */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
