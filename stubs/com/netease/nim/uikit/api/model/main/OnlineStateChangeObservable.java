// Stand-in for the IM UIKit's OnlineStateChangeObservable: the registered OnlineStateChangeObservers.
package com.netease.nim.uikit.api.model.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OnlineStateChangeObservable {
    private final List<OnlineStateChangeObserver> observers = new ArrayList<>();

    public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    /** Stand-in: called when NimStandIn.setOnlineState changes a state. */
    public void notifyOnlineStateChange(Set<String> accounts) {
        for (OnlineStateChangeObserver o : new ArrayList<>(observers)) {
            o.onlineStateChange(accounts);
        }
    }

    /** Stand-in: called by NimStandIn.reset. */
    public void clear() {
        observers.clear();
    }
}
