// Stand-in for the IM UIKit's TViewHolder: one row of a TAdapter (layout getResId(), inflate() once, refresh(item) per row).
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TViewHolder {
    protected View view;
    protected TAdapter adapter;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    final View create(Context context, TAdapter adapter, ViewGroup parent) {
        this.adapter = adapter;
        view = LayoutInflater.from(context).inflate(getResId(), parent, false);
        inflate();
        return view;
    }
}
