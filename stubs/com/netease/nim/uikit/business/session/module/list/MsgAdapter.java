// Stand-in for the IM UIKit's MsgAdapter: the message list adapter of a session screen.
package com.netease.nim.uikit.business.session.module.list;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter {
    private final Container container;

    public MsgAdapter(Container container, List<IMMessage> data) {
        super(container.activity, data);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
