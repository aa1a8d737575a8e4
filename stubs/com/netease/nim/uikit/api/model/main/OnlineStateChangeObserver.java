// Stand-in for the IM UIKit's OnlineStateChangeObserver: accounts whose online state changed (online state is off here, so nothing is reported).
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateChangeObserver {
}
