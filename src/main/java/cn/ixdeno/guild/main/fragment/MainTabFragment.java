/*
 * A main-screen tab's layout is deferred until the host calls onCurrent, which needs both a
 * created view and a container id set through setContainerId. An id that matches no MainTab leaves
 * the tab empty. The loading and error methods do nothing when the host is not a BaseActivity.
 */
package cn.ixdeno.guild.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ixdeno.guild.BaseActivity;
import cn.ixdeno.guild.main.model.MainTab;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * A tab of the main screen: an empty root until the tab becomes current, then the tab's layout
 * and {@link #initViews()}. Loading and errors go to the BaseActivity host.
 */
public abstract class MainTabFragment extends RxFragment {

    private int containerId;

    /**
     * Reset in onCreateView because a new view starts empty, so the next onCurrent inflates into
     * it again.
     */
    private boolean loaded;

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loaded = false;
        return new FrameLayout(inflater.getContext());
    }

    public void onCurrent() {
        // Calls before the view exists or after loading return early, so repeated tab switches
        // inflate only once per view.
        if (loaded || getView() == null) {
            return;
        }
        MainTab tab = MainTab.fromContainerId(containerId);
        if (tab == null) {
            return;
        }
        loaded = true;
        // The layout is attached to the root FrameLayout, so initViews can find the tab's views
        // through getView().
        LayoutInflater.from(getContext()).inflate(tab.layoutId, (ViewGroup) getView(), true);
        initViews();
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    public void handleError(Throwable throwable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleError(throwable);
        }
    }
}
