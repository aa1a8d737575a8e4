// Stand-in for the IM UIKit's TAdapterDelegate: tells a TAdapter which TViewHolder class shows each position.
package com.netease.nim.uikit.common.adapter;

public interface TAdapterDelegate {
    int getViewTypeCount();

    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
