// Stand-in for the IM SDK's NIMClient: start-up and the service look-up of the in-memory IM.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    private static Context context;
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig notificationConfig;

    /** Keeps the context; a LoginInfo with account and token logs that account in at once (auto-login). options: unused, pass null. */
    public static void init(Context context, LoginInfo info, Object options) {
        NIMClient.context = context.getApplicationContext();
        if (info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken())) {
            NimStandIn.setAccount(info.getAccount());
        }
    }

    public static Context getContext() {
        return context;
    }

    /** AuthService, MsgService, MsgServiceObserve, FriendService, FriendServiceObserve or UserService. */
    public static <T> T getService(Class<T> service) {
        return NimStandIn.service(service);
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }
}
