package cn.ixdeno.guild.redpacket;

import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 打开红包时所在会话的信息.
 */
public class ForwardContext {

    public final String fromAccount;

    public final String sessionId;

    public final SessionTypeEnum sessionType;

    public final ModuleProxy proxy;

    public ForwardContext(String fromAccount, String sessionId, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.fromAccount = fromAccount;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
