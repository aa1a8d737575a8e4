// Stand-in for the IM SDK's Observer: receives events from the *ServiceObserve interfaces.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
