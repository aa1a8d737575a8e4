// Stand-in for the IM SDK's NimUserInfo: a user's full profile, with its extension JSON.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
    String getSignature();

    String getExtension();
}
