package cn.ixdeno.guild.main.model;

import cn.ixdeno.guild.R;

/**
 * The main screen's tabs. The host layout holds a container view with {@code containerId}; the
 * tab fragment puts {@code layoutId} into it when the tab becomes current.
 */
public enum MainTab {
    MY(R.id.main_tab_my_container, R.layout.main_tab_my);

    public final int containerId;
    public final int layoutId;

    MainTab(int containerId, int layoutId) {
        this.containerId = containerId;
        this.layoutId = layoutId;
    }

    /**
     * Returns null when no tab uses the id.
     */
    public static MainTab fromContainerId(int containerId) {
        for (MainTab tab : values()) {
            if (tab.containerId == containerId) {
                return tab;
            }
        }
        return null;
    }
}
