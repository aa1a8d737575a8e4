// Stand-in for the IM UIKit's ContactChangedObservable: the registered ContactChangedObservers.
package com.netease.nim.uikit.api.model.contact;

import java.util.ArrayList;
import java.util.List;

public class ContactChangedObservable {
    private final List<ContactChangedObserver> observers = new ArrayList<>();

    public void registerObserver(ContactChangedObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    /** Stand-in: called by NimStandIn.addFriend. */
    public void notifyAddedOrUpdatedFriends(List<String> accounts) {
        for (ContactChangedObserver o : new ArrayList<>(observers)) {
            o.onAddedOrUpdatedFriends(accounts);
        }
    }

    /** Stand-in: called by NimStandIn.reset. */
    public void clear() {
        observers.clear();
    }
}
