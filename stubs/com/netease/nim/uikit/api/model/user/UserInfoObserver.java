// Stand-in for the IM UIKit's UserInfoObserver: accounts whose user info changed.
package com.netease.nim.uikit.api.model.user;

import java.util.List;

public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
