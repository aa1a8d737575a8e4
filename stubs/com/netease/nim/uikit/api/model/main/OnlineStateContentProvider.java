// Stand-in for the IM UIKit's OnlineStateContentProvider: the text shown for an account's online state.
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateContentProvider {
    String getDetailDisplay(String account);
}
