// Stand-in for the IM UIKit's UserInfoObservable: the registered UserInfoObservers.
package com.netease.nim.uikit.api.model.user;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObservable {
    private final List<UserInfoObserver> observers = new ArrayList<>();

    public void registerObserver(UserInfoObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    /** Stand-in: called when user info is put or updated. */
    public void notifyUserInfoChanged(List<String> accounts) {
        for (UserInfoObserver o : new ArrayList<>(observers)) {
            o.onUserInfoChanged(accounts);
        }
    }

    /** Stand-in: called by NimStandIn.reset. */
    public void clear() {
        observers.clear();
    }
}
