// Stand-in for the IM SDK's SessionTypeEnum: person-to-person or team session.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
