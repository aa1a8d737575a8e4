// Stand-in for the IM SDK's AbortableFuture: a pending call whose callback abort() cancels.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
