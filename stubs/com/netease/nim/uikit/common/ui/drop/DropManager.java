// Stand-in for the IM UIKit's DropManager: the unread-badge drag helper (nothing to release here).
package com.netease.nim.uikit.common.ui.drop;

public class DropManager {
    private static final DropManager instance = new DropManager();

    public static DropManager getInstance() {
        return instance;
    }

    public void destroy() {
    }
}
