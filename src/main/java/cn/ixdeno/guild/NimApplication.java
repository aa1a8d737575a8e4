/*
 * Process entry point. It stores itself as the static instance that AppUtils.getContext returns
 * and initializes the NIM SDK and its UI kit. It then registers a parser for custom message
 * attachments and one view holder per attachment type. All of this runs once per process before
 * any activity, so screens can use NIMClient services and show these message types.
 */
package cn.ixdeno.guild;

import android.app.Application;

import cn.ixdeno.guild.session.attachment.CustomAttachParser;
import cn.ixdeno.guild.session.attachment.RedPacketAttachment;
import cn.ixdeno.guild.session.attachment.RockPaperScissorsAttachment;
import cn.ixdeno.guild.session.attachment.RtsAttachment;
import cn.ixdeno.guild.session.attachment.ServiceArticleAttachment;
import cn.ixdeno.guild.session.attachment.ServiceLinkAttachment;
import cn.ixdeno.guild.session.attachment.ServiceNotificationAttachment;
import cn.ixdeno.guild.session.attachment.ShareAttachment;
import cn.ixdeno.guild.session.viewholder.RedPacketViewHolder;
import cn.ixdeno.guild.session.viewholder.RockPaperScissorsViewHolder;
import cn.ixdeno.guild.session.viewholder.RtsViewHolder;
import cn.ixdeno.guild.session.viewholder.ServiceArticleViewHolder;
import cn.ixdeno.guild.session.viewholder.ServiceLinkViewHolder;
import cn.ixdeno.guild.session.viewholder.ServiceNotificationViewHolder;
import cn.ixdeno.guild.session.viewholder.ShareViewHolder;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

public class NimApplication extends Application {

    private static NimApplication instance;

    public static NimApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK calls, so AppUtils.getContext is non-null from here on.
        instance = this;
        // The SDK is initialized before NimUIKit.init and before the getService call below, which
        // both depend on it.
        NIMClient.init(this, null, null);
        NimUIKit.init(this);
        // The parser turns a custom attachment's payload into one of the attachment classes below.
        // Each registerMsgItemViewHolder then pairs such a class with the view holder that draws
        // it in a chat list.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerMsgItemViewHolder(RedPacketAttachment.class, RedPacketViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(RockPaperScissorsAttachment.class, RockPaperScissorsViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(RtsAttachment.class, RtsViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(ServiceArticleAttachment.class, ServiceArticleViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(ServiceLinkAttachment.class, ServiceLinkViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(ServiceNotificationAttachment.class, ServiceNotificationViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(ShareAttachment.class, ShareViewHolder.class);
    }
}
