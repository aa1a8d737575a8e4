/*
 * Its only constructor takes four session arguments and ignores them; the class has no fields or
 * methods.
 */
package cn.ixdeno.guild.redpacket;

import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 打开红包时所在会话的信息. 红包无法在此打开, 所以不保存.
 */
public class ForwardContext {

    public ForwardContext(String fromAccount, String sessionId, SessionTypeEnum sessionType, ModuleProxy proxy) {
    }
}
