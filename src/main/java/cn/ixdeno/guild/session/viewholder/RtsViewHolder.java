/*
 * Displays an RTS message as plain text: bindContentView casts the attachment to RtsAttachment and
 * puts its content into the one text view found at inflate time.
 */
package cn.ixdeno.guild.session.viewholder;

import android.widget.TextView;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.attachment.RtsAttachment;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class RtsViewHolder extends MsgViewHolderBase {

    private TextView textView;

    public RtsViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_rts;
    }

    @Override
    protected void inflateContentView() {
        textView = (TextView) view.findViewById(R.id.rts_text);
    }

    @Override
    protected void bindContentView() {
        // The cast throws ClassCastException if the message's attachment is not an RtsAttachment.
        RtsAttachment attachment = (RtsAttachment) message.getAttachment();

        textView.setText(attachment.getContent());
    }
}
