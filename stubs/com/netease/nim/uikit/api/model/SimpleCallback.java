// Stand-in for the IM UIKit's SimpleCallback: a one-method answer.
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
