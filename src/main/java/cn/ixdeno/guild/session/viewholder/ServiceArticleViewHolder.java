/*
 * Renders a service article message as tappable cards built at bind time inside one root layout. A
 * single article gets a card with title, description and image; a list of several gets a leading
 * card in one layout and each later card in another, showing title and image only. Every card
 * opens its article URL in BaseWebActivity when tapped, carries the base holder's long-click
 * listener and is sized to the screen width less 30dp. The item reports itself as a middle item
 * with no read receipt, and its item-level long-click hook returns false.
 */
package cn.ixdeno.guild.session.viewholder;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.attachment.ServiceArticleAttachment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;

public class ServiceArticleViewHolder extends MsgViewHolderBase {

    private LinearLayout rootLayout;

    /**
     * Shared by every image load in this holder: the default article drawable shows while loading
     * and on failure, and DiskCacheStrategy.NONE keeps Glide from writing these bitmaps to its
     * disk cache.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .error(R.drawable.img_service_article_default)
            .placeholder(R.drawable.img_service_article_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    public ServiceArticleViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_service_article;
    }

    @Override
    protected void inflateContentView() {
        rootLayout = (LinearLayout) view.findViewById(R.id.service_root_layout);
    }

    @Override
    protected void bindContentView() {
        final ServiceArticleAttachment attachment = (ServiceArticleAttachment) message.getAttachment();

        // Cards from the previous bind are cleared first; without this a recycled root would keep
        // stacking cards from earlier messages.
        rootLayout.removeAllViews();

        List<ServiceArticleAttachment.ArticleItem> itemList = attachment.getArticles();
        // A null list leaves the root empty; an empty list goes to the multi-card branch, where
        // the loop runs zero times and adds nothing.
        if (itemList != null){
            if (itemList.size() == 1) {
                final ServiceArticleAttachment.ArticleItem articleItem = itemList.get(0);
                // Inflated with the root as parent but not attached, so the LayoutParams passed to
                // addView below decide the card's size.
                View cardView = LayoutInflater.from(context).inflate(R.layout.layout_item_service_picture2, rootLayout, false);
                if (cardView != null){
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseWebActivity.start(context, articleItem.getUrl());
                        }
                    });

                    // Long presses on the card go straight to the base holder's listener, since
                    // the card covers the item.
                    cardView.setOnLongClickListener(longClickListener);

                    TextView titleTextView = (TextView) cardView.findViewById(R.id.image_title_textView);
                    titleTextView.setText(articleItem.getTitle());

                    TextView describeTextView = (TextView) cardView.findViewById(R.id.image_describe_textView);
                    describeTextView.setText(articleItem.getDescription());

                    ImageView imageView = (ImageView) cardView.findViewById(R.id.imageView);
                    Glide.with(context).asBitmap().load(articleItem.getImageUrl()).apply(requestOptions).into(imageView);

                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    // 30dp converted to pixels for this screen; at density 3 that is 90px, so a
                    // 1080px-wide screen gives cards 990px wide.
                    int diffValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(screenWidth - diffValue, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rootLayout.addView(cardView, linearLayoutParams);
                }


            }else {
                for (int i = 0; i < itemList.size(); i++){
                    final ServiceArticleAttachment.ArticleItem articleItem = itemList.get(i);
                    View cardView = null;
                    // Index 0 uses the leading-card layout and every later index the follow-up
                    // layout; in this branch no description is set on any card.
                    if (i == 0){
                        cardView = LayoutInflater.from(context).inflate(R.layout.layout_item_service_picture1, rootLayout, false);
                    } else {
                        cardView = LayoutInflater.from(context).inflate(R.layout.layout_item_service_picture3, rootLayout, false);
                    }
                    if ( cardView != null){

                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BaseWebActivity.start(context, articleItem.getUrl());
                            }
                        });

                        cardView.setOnLongClickListener(longClickListener);

                        TextView titleTextView = (TextView) cardView.findViewById(R.id.image_title_textView);
                        titleTextView.setText(articleItem.getTitle());

                        ImageView imageView = (ImageView) cardView.findViewById(R.id.imageView);
                        Glide.with(context).asBitmap().load(articleItem.getImageUrl()).apply(requestOptions).into(imageView);

                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int screenWidth = dm.widthPixels;
                        int diffValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(screenWidth - diffValue, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rootLayout.addView(cardView, linearLayoutParams);
                    }
                }
            }
        }

    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean onItemLongClick() {
        return false;
    }
}
