// Stand-in for the IM UIKit's Container: the screen and proxy a message list belongs to.
package com.netease.nim.uikit.business.session.module;

import android.app.Activity;

public class Container {
    public final Activity activity;
    public final ModuleProxy proxy;

    public Container(Activity activity, ModuleProxy proxy) {
        this.activity = activity;
        this.proxy = proxy;
    }
}
