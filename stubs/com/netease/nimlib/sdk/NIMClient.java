// Stand-in for the IM SDK's NIMClient: start-up and the service look-up of the in-memory IM.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** Nothing to set up in this stand-in (the app passes no LoginInfo and no options). */
    public static void init(Context context, LoginInfo info, Object options) {
    }

    /** AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, FriendService, FriendServiceObserve or UserService. */
    public static <T> T getService(Class<T> service) {
        // Here TeamService throws; the SDK returns it.
        return NimStandIn.service(service);
    }

    /** No notifications are shown here. */
    public static void toggleNotification(boolean on) {
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
