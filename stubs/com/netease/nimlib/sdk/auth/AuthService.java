// Stand-in for the IM SDK's AuthService: login/logout of the in-memory IM.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Any non-empty account and token log in; the account is kept when the callback answers. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    int getKickedClientType();
}
