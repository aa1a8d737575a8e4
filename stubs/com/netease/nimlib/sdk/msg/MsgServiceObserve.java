// Stand-in for the IM SDK's MsgServiceObserve: observers of incoming messages and custom notifications.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);

    /** Called with each message put into the store by NimStandIn.putMessage. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);
}
