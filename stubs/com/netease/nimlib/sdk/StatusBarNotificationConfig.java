// Stand-in for the IM SDK's StatusBarNotificationConfig: status-bar notification settings (stored only).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
}
