// Stand-in for the IM UIKit's NimUIKitImpl: online state of accounts (off until NimStandIn.setOnlineState is called).
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NimUIKitImpl {
    private static boolean onlineStateEnabled;
    private static final Map<String, String> onlineStates = new HashMap<>();
    private static final OnlineStateChangeObservable observable = new OnlineStateChangeObservable();
    private static final OnlineStateContentProvider provider = new OnlineStateContentProvider() {
        @Override
        public String getDetailDisplay(String account) {
            return onlineStates.get(account);
        }
    };

    public static boolean enableOnlineState() {
        return onlineStateEnabled;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return observable;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return provider;
    }

    /** Stand-in: see NimStandIn.setOnlineState. */
    public static void setOnlineState(String account, String detail) {
        onlineStateEnabled = true;
        onlineStates.put(account, detail);
        observable.notifyOnlineStateChange(Collections.singleton(account));
    }

    /** Stand-in: see NimStandIn.reset. */
    public static void reset() {
        onlineStateEnabled = false;
        onlineStates.clear();
        observable.clear();
    }
}
