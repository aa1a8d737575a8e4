// Stand-in for the IM SDK's StatusCode: the online status the app reads (a kick-out).
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * Only KICKOUT here; the SDK enum also has states such as LOGINED and UNLOGIN.
     */
    KICKOUT
}
