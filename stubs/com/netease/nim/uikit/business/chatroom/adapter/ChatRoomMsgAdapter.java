// Stand-in for the IM UIKit's ChatRoomMsgAdapter: the message list adapter of a chat room (no chat rooms here).
package com.netease.nim.uikit.business.chatroom.adapter;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/** Holds its Container as MsgAdapter does (nothing creates one here). */
public class ChatRoomMsgAdapter extends MsgAdapter {
    public ChatRoomMsgAdapter(Container container, List<IMMessage> data) {
        super(container, data);
    }
}
