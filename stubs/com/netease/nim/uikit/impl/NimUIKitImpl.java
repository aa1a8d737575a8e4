// Stand-in for the IM UIKit's NimUIKitImpl: online state of accounts (always off here).
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;

public class NimUIKitImpl {
    private static final OnlineStateChangeObservable observable = new OnlineStateChangeObservable();
    private static final OnlineStateContentProvider provider = new OnlineStateContentProvider() {
        @Override
        public String getDetailDisplay(String account) {
            // Always null here, whereas the UIKit returns the text of the provider the app
            // registers.
            return null;
        }
    };

    /**
     * Fixed false, so online-state display stays off; the UIKit's method follows its configured
     * options instead.
     */
    public static boolean enableOnlineState() {
        return false;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return observable;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return provider;
    }
}
