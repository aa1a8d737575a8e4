// Stand-in for the IM UIKit's IUserInfoProvider: user info of an account from the in-memory IM.
package com.netease.nim.uikit.api.model.user;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class IUserInfoProvider {
    /** Null for an unknown account. */
    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    /** Answers on the main thread: (true, info, 200), or (false, null, 404) for an unknown account. */
    public void getUserInfoAsync(final String account, final SimpleCallback<NimUserInfo> callback) {
        NimStandIn.post(new Runnable() {
            @Override
            public void run() {
                NimUserInfo info = getUserInfo(account);
                callback.onResult(info != null, info, info != null ? 200 : 404);
            }
        });
    }
}
