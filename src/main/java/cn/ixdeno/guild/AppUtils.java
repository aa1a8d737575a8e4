/*
 * Holds app-wide state in static members. The Context is the NimApplication instance set in its
 * onCreate. The account lives only in memory until clearAccount or process death, so it is not
 * kept between launches.
 */
package cn.ixdeno.guild;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 应用级缓存：应用 Context 与当前登录的云信帐号。
 */
public class AppUtils {

    private static String account;

    public static Context getContext() {
        return NimApplication.getInstance();
    }

    public static void setAccount(String account) {
        AppUtils.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static void clearAccount() {
        account = null;
    }

    /**
     * 默认的状态栏通知配置
     */
    public static StatusBarNotificationConfig defaultStatusBarConfig() {
        return new StatusBarNotificationConfig();
    }
}
