// Stand-in for the IM UIKit's ChatRoomMsgAdapter: the message list adapter of a chat room (no chat rooms here).
package com.netease.nim.uikit.business.chatroom.adapter;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ChatRoomMsgAdapter extends BaseMultiItemFetchLoadAdapter {
    private final Container container;

    public ChatRoomMsgAdapter(Container container, List<IMMessage> data) {
        super(container.activity, data);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
