// Stand-in for the red-packet payment service, which is not in this program: opening a red packet only says so.
package cn.ixdeno.guild.redpacket;

import android.app.Activity;
import android.widget.Toast;

import cn.ixdeno.guild.R;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 打开红包. 红包的支付服务不在本程序中, 所以只提示用户无法在此打开.
 */
public class ForwardLauncher {

    /**
     * Ignores the session type, packet id and context; every call only shows the same short toast.
     */
    public static void launch(Activity activity, SessionTypeEnum sessionType, String redPacketId, ForwardContext forwardContext) {
        Toast.makeText(activity, R.string.red_packet_unavailable, Toast.LENGTH_SHORT).show();
    }

    /** 注销时调用; 没有保存任何会话, 无需清除. */
    public static void reset() {
    }
}
