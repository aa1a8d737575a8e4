// Stand-in for the IM UIKit's OnlineStateChangeObservable: online state is off here, so no change is ever reported.
package com.netease.nim.uikit.api.model.main;

public class OnlineStateChangeObservable {
    public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
    }
}
