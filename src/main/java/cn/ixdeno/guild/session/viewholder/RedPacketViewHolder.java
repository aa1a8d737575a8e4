/*
 * Renders a red-packet chat message and opens the packet when it is tapped. The layout holds a
 * sent panel and a received panel, and bindContentView shows one of them, chosen by whether the
 * message was received, filling its content and name text from the RedPacketAttachment. Both
 * bubble backgrounds are transparent, so the panels in the layout supply the look. A tap builds a
 * ForwardContext from the sender, session id, session type and the adapter's module proxy, then
 * passes it with the packet id to ForwardLauncher.
 */
package cn.ixdeno.guild.session.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.redpacket.ForwardContext;
import cn.ixdeno.guild.redpacket.ForwardLauncher;
import cn.ixdeno.guild.session.attachment.RedPacketAttachment;

import com.netease.nim.uikit.business.chatroom.adapter.ChatRoomMsgAdapter;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class RedPacketViewHolder extends MsgViewHolderBase {


    private RelativeLayout sendLayout;
    private RelativeLayout revLayout;
    private TextView sendMessageText;
    private TextView revMessageText;
    private TextView sendNameText;
    private TextView revNameText;

    public RedPacketViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.red_packet_item;
    }

    @Override
    protected void inflateContentView() {
        sendMessageText = findViewById(R.id.tv_bri_mess_send);
        sendNameText = findViewById(R.id.tv_bri_name_send);
        sendLayout = findViewById(R.id.bri_send);
        revMessageText = findViewById(R.id.tv_bri_mess_rev);
        revNameText = findViewById(R.id.tv_bri_name_rev);
        revLayout = findViewById(R.id.bri_rev);

    }

    @Override
    protected void bindContentView() {
        // The cast assumes the bound message carries a RedPacketAttachment; any other attachment
        // type throws ClassCastException here.
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
        // The unused panel is set to GONE on every bind because a recycled holder may still show
        // the panel from a message in the other direction.
        if (!isReceivedMessage()) {
            sendLayout.setVisibility(View.VISIBLE);
            revLayout.setVisibility(View.GONE);
            sendMessageText.setText(attachment.getContent());
            sendNameText.setText(attachment.getName());
        } else {
            sendLayout.setVisibility(View.GONE);
            revLayout.setVisibility(View.VISIBLE);
            revMessageText.setText(attachment.getContent());
            revNameText.setText(attachment.getName());
        }
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected void onItemClick() {
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();

        BaseMultiItemFetchLoadAdapter adapter = getAdapter();
        // The proxy stays null when the adapter is neither a MsgAdapter nor a ChatRoomMsgAdapter,
        // and that null is passed into the ForwardContext as is.
        ModuleProxy proxy = null;
        if (adapter instanceof MsgAdapter) {
            proxy = ((MsgAdapter) adapter).getContainer().proxy;
        } else if (adapter instanceof ChatRoomMsgAdapter) {
            proxy = ((ChatRoomMsgAdapter) adapter).getContainer().proxy;
        }
        ForwardContext forwardContext = new ForwardContext(message.getFromAccount(), message.getSessionId(), message.getSessionType(), proxy);
        // The holder's context must be an Activity, or this cast throws ClassCastException.
        ForwardLauncher.launch((Activity) context, message.getSessionType(), attachment.getRedPacketId(),forwardContext);
    }




}
