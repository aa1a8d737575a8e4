// Stand-in for the IM UIKit's ToolBarOptions: the title of a screen's tool bar (titleId wins when non-zero).
package com.netease.nim.uikit.common.activity;

public class ToolBarOptions {
    public int titleId = 0;
    public String titleString;
}
