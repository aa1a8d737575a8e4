/*
 * One static call signs out of NIM through NimUIKit, clears the AppUtils account, destroys the
 * DropManager singleton and resets ForwardLauncher, in that order.
 */
package cn.ixdeno.guild.login;

import cn.ixdeno.guild.AppUtils;
import cn.ixdeno.guild.redpacket.ForwardLauncher;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.drop.DropManager;

/**
 * 云信服务器的注销。
 */

public class LogoutHelper {

    public static void logout() {
        // 注销云信服务器登录
        NimUIKit.logout();

        // 清除帐号缓存
        AppUtils.clearAccount();

        // 释放云信资源
        DropManager.getInstance().destroy();

        ForwardLauncher.reset();
    }
}
