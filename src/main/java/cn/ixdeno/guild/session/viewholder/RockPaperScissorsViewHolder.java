/*
 * Shows a rock-paper-scissors message as a single image. bindContentView reads the choice from the
 * RockPaperScissorsAttachment and matches its name against three fixed labels, each selecting the
 * rock, scissors or paper drawable.
 */
package cn.ixdeno.guild.session.viewholder;

import android.widget.ImageView;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.attachment.RockPaperScissorsAttachment;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class RockPaperScissorsViewHolder extends MsgViewHolderBase {
    private ImageView imageView;
    /**
     * Holds the attachment from the latest bind; it is replaced on each bind of a message that has
     * an attachment.
     */
    private RockPaperScissorsAttachment attachment;

    public RockPaperScissorsViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
    @Override
    protected int getContentResId() {
        return R.layout.rock_paper_scissors;
    }

    @Override
    protected void inflateContentView() {
        imageView = (ImageView) view.findViewById(R.id.rock_paper_scissors_text);
    }

    @Override
    protected void bindContentView() {
        // A message without an attachment is skipped, so the image view keeps whatever it showed
        // before.
        if (message.getAttachment() != null){
            attachment = (RockPaperScissorsAttachment) message.getAttachment();
            // A name matching none of the three labels falls to the default branch, which sets no
            // image.
            switch (attachment.getChoice().getName()){
                case "石头":
                    imageView.setImageResource(R.drawable.message_view_rock);
                    break;
                case "剪刀":
                    imageView.setImageResource(R.drawable.message_view_scissors);
                    break;
                case "布":
                    imageView.setImageResource(R.drawable.message_view_paper);
                    break;
                default:
                    break;
            }
        }
    }

}
