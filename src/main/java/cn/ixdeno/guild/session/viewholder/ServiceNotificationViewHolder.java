/*
 * Renders a service notification card with a title, content text, a formatted time and a list of
 * link rows. inflateContentView finds the views once and fixes the card width to the screen width
 * less 30dp. bindContentView then fills the text, makes a tap on the card open the attachment's
 * main URL in BaseWebActivity and rebuilds the link rows, each opening its own URL. The item-level
 * click hook is empty, so taps are handled only by the listeners on the card and its rows.
 */
package cn.ixdeno.guild.session.viewholder;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.attachment.ServiceNotificationAttachment;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.List;

public class ServiceNotificationViewHolder extends MsgViewHolderBase {

    private View rootView;
    private LinearLayout urlsLayout;
    private TextView titleText;
    private TextView timeText;
    private TextView contentText;


    public ServiceNotificationViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_service_notification;
    }

    @Override
    protected void inflateContentView() {
        // The width is fixed once at inflate time; at density 3, 30dp is 90px, so a 1080px-wide
        // screen gives a 990px card, and later binds do not change it.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        rootView = findViewById(R.id.service_root_layout);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        int diffValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
        params.width = dm.widthPixels - diffValue;
        rootView.setLayoutParams(params);

        urlsLayout = findViewById(R.id.urls_layout);
        titleText = findViewById(R.id.title_textView);
        timeText = findViewById(R.id.time_textView);
        contentText = findViewById(R.id.content_textView);
    }

    @Override
    protected void bindContentView() {
        final ServiceNotificationAttachment attachment = (ServiceNotificationAttachment) message.getAttachment();

        titleText.setText(attachment.getTitle());
        contentText.setText(attachment.getContent());
        timeText.setText(TimeUtil.getTimeShowString(message.getTime(), false));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read when the card is tapped, and a null URL makes the tap do
                // nothing.
                String url = attachment.getUrl();
                if (url != null){
                    BaseWebActivity.start(context, url);
                }
            }
        });
        // Long presses on the card go to the base holder's long-click listener.
        rootView.setOnLongClickListener(longClickListener);

        // url list
        urlsLayout.removeAllViews();
        List<ServiceNotificationAttachment.NotificationItem> notificationItems = attachment.getItems();
        // Rows are added only for a non-null, non-empty list; otherwise the layout stays empty
        // after the removeAllViews call above, which keeps rows from an earlier message from
        // lingering.
        if (notificationItems != null && notificationItems.size() > 0){
            for (final ServiceNotificationAttachment.NotificationItem notificationItem: notificationItems){
                // Each row is inflated against urlsLayout without attaching, then added once its
                // click listener and title are set.
                View rowView = LayoutInflater.from(context).inflate(R.layout.layout_item_service_notification1, urlsLayout, false);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseWebActivity.start(context, notificationItem.getUrl());
                    }
                });
                TextView itemTextView = (TextView) rowView.findViewById(R.id.title_textView);
                itemTextView.setText(notificationItem.getTitle());
                urlsLayout.addView(rowView);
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

    @Override
    protected void onItemClick() {

    }
}
