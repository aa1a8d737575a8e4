// Stand-in for the IM UIKit's ModuleProxy: lets message rows act on their session (send a message into it).
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    boolean sendMessage(IMMessage message);
}
