/*
 * Reads and writes notification preferences: an on/off flag that defaults to enabled, and a
 * StatusBarNotificationConfig kept as Gson JSON under one key.
 */
package cn.ixdeno.guild.config.preference;

import android.text.TextUtils;

import cn.ixdeno.guild.AppUtils;
import cn.ixdeno.guild.util.PreferenceUtils;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息提醒开关与状态栏通知配置的存储。
 */
public class NotificationSettings {

    private static final String KEY_NOTIFICATION_ENABLED = "key_notification_enabled";

    private static final String KEY_STATUS_BAR_CONFIG = "key_status_bar_config";

    public static boolean isNotificationEnabled() {
        return PreferenceUtils.INSTANCE.getPrefBoolean(AppUtils.getContext(), KEY_NOTIFICATION_ENABLED, true);
    }

    /**
     * @return 保存过的配置，没有时为 null
     */
    public static StatusBarNotificationConfig getStatusBarConfig() {
        // The empty default marks a config that was never saved, which is returned as null. JSON
        // that fails to parse also yields null instead of throwing.
        String json = PreferenceUtils.INSTANCE.getPrefString(AppUtils.getContext(), KEY_STATUS_BAR_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, StatusBarNotificationConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveStatusBarConfig(StatusBarNotificationConfig config) {
        // Serialization failures are swallowed, leaving the previously stored value in place.
        try {
            PreferenceUtils.INSTANCE.setPrefString(AppUtils.getContext(), KEY_STATUS_BAR_CONFIG, new Gson().toJson(config));
        } catch (Exception ignored) {
        }
    }
}
