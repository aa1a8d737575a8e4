// Stand-in for the IM SDK's UserService: the in-memory user info of each account.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

public interface UserService {
    /** Null for an unknown account. */
    NimUserInfo getUserInfo(String account);

    /** Updates the logged-in account's fields; the callback answers success (code 200), or 302 when nobody is logged in. */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
