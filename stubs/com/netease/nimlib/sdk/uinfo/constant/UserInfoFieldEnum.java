// Stand-in for the IM SDK's UserInfoFieldEnum: the updatable user-info fields.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    AVATAR
}
