// Stand-in for the IM UIKit's ContactChangedObserver: friend and blacklist changes.
package com.netease.nim.uikit.api.model.contact;

import java.util.List;

/** Only added or updated friends are reported here (NimStandIn.addFriend). */
public interface ContactChangedObserver {
    void onAddedOrUpdatedFriends(List<String> accounts);
}
