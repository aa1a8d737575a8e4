/*
 * Renders a shared link as a bubble with title, description and image, and opens the share's URL
 * in BaseWebActivity when tapped. bindContentView fills the views from the ShareAttachment and
 * loads the image through Glide with a default link drawable. The bubble uses its own selector
 * drawables for the left and right backgrounds and is not placed as a middle item.
 */
package cn.ixdeno.guild.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.attachment.ShareAttachment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class ShareViewHolder extends MsgViewHolderBase {
    private ImageView imageView;
    private TextView titleText;
    private TextView describeText;

    /**
     * The default link drawable covers both loading and failure, and DiskCacheStrategy.NONE keeps
     * these bitmaps out of Glide's disk cache.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .error(R.drawable.img_service_link_default)
            .placeholder(R.drawable.img_service_link_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    public ShareViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share;
    }

    @Override
    protected void inflateContentView() {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        titleText = (TextView) view.findViewById(R.id.image_title_textView);
        describeText = (TextView) view.findViewById(R.id.image_describe_textView);
    }

    @Override
    protected void bindContentView() {
        // The cast throws ClassCastException if the message's attachment is not a ShareAttachment.
        ShareAttachment attachment = (ShareAttachment)message.getAttachment();
        titleText.setText(attachment.getTitle());
        describeText.setText(attachment.getDescription());
        Glide.with(context).asBitmap().load(attachment.getImageUrl()).apply(requestOptions).into(imageView);
    }

    @Override
    protected int leftBackground() {
        // Received messages use the left selector and sent messages the white right selector.
        return R.drawable.nim_message_item_left_selector;
    }
    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_item_right_white_selector;
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }

    @Override
    protected void onItemClick() {
        // The URL comes from the attachment at click time, so the tap follows whichever message is
        // currently bound.
        ShareAttachment attachment = (ShareAttachment)message.getAttachment();
        BaseWebActivity.start(context, attachment.getUrl());
    }
}
