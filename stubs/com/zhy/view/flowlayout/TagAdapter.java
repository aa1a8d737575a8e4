// Stand-in for com.zhy.view.flowlayout.TagAdapter (hongyangAndroid FlowLayout 1.0.3, not served): tag views plus the preselected positions.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> data;
    private final Set<Integer> checkedPositions = new HashSet<>();

    public TagAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Only stores the positions and notifies nobody, unlike the library, which tells the layout to
     * redraw; here it must come before TagFlowLayout.setAdapter.
     */
    public void setSelectedList(int... positions) {
        checkedPositions.clear();
        for (int p : positions) checkedPositions.add(p);
    }

    Set<Integer> getPreCheckedList() {
        return checkedPositions;
    }
}
