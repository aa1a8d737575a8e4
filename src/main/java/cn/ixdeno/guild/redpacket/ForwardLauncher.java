package cn.ixdeno.guild.redpacket;

import android.app.Activity;
import android.widget.Toast;

import cn.ixdeno.guild.R;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 打开红包. 红包的支付服务不在本程序中, 所以只记下待处理的会话并提示用户无法在此打开.
 */
public class ForwardLauncher {

    private static ForwardContext pendingContext;

    public static void launch(Activity activity, SessionTypeEnum sessionType, String redPacketId, ForwardContext forwardContext) {
        pendingContext = forwardContext;
        Toast.makeText(activity, R.string.red_packet_unavailable, Toast.LENGTH_SHORT).show();
    }

    public static void reset() {
        pendingContext = null;
    }
}
