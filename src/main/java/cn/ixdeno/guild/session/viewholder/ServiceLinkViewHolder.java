/*
 * Renders a service link message as a card with title, description and image, and opens the link's
 * URL in BaseWebActivity when tapped. Views are looked up once at inflate time; bindContentView
 * fills them from the ServiceLinkAttachment, loads the image through Glide, and routes a tap on
 * the card to onItemClick, which reads the attachment again for its URL. No read receipt is shown
 * and the item is not placed as a middle item.
 */
package cn.ixdeno.guild.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.attachment.ServiceLinkAttachment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class ServiceLinkViewHolder extends MsgViewHolderBase {
    private View rootView;
    private ImageView imageView;
    private TextView titleText;
    private TextView describeText;

    /**
     * The default link drawable shows while the image loads and when it fails, and
     * DiskCacheStrategy.NONE keeps these bitmaps out of Glide's disk cache.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .error(R.drawable.img_service_link_default)
            .placeholder(R.drawable.img_service_link_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    public ServiceLinkViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_service_link;
    }

    @Override
    protected void inflateContentView() {
        rootView = view.findViewById(R.id.service_root_layout);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        titleText = (TextView) view.findViewById(R.id.image_title_textView);
        describeText = (TextView) view.findViewById(R.id.image_describe_textView);
    }

    @Override
    protected void bindContentView() {
        ServiceLinkAttachment attachment = (ServiceLinkAttachment)message.getAttachment();
        titleText.setText(attachment.getTitle());
        describeText.setText(attachment.getDescription());
        Glide.with(context).asBitmap().load(attachment.getImageUrl()).apply(requestOptions).into(imageView);

        // The card gets the base holder's long-click listener directly, so long presses on it go
        // to that listener.
        rootView.setOnLongClickListener(longClickListener);
        // The long-clickable card takes the whole tap, so it needs the click action too.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }

    @Override
    protected void onItemClick() {
        // The attachment is read at click time rather than kept in a field, so the URL always
        // matches the message currently bound.
        ServiceLinkAttachment attachment = (ServiceLinkAttachment)message.getAttachment();
        BaseWebActivity.start(context, attachment.getUrl());
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return false;
    }
}
