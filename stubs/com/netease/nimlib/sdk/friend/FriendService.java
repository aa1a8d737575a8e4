// Stand-in for the IM SDK's FriendService: friends and per-account message-notify flags, in memory.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

import java.util.List;

public interface FriendService {
    InvocationFuture<Void> setMessageNotify(String account, boolean notify);

    /** True unless setMessageNotify(account, false) was called. */
    boolean isNeedMessageNotify(String account);

    List<String> getFriendAccounts();
}
