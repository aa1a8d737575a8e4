// Stand-in for the IM UIKit's MsgViewHolderText: the row of a message without a registered attachment (text, or an image file).
package com.netease.nim.uikit.business.session.viewholder;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.File;

public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView textView;
    private ImageView imageView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(pad * 20);
        imageView.setMaxHeight(pad * 20);
        contentContainer.addView(textView);
        contentContainer.addView(imageView);
    }

    @Override
    protected void bindContentView() {
        MsgAttachment attachment = message.getAttachment();
        boolean image = attachment instanceof ImageAttachment;
        imageView.setVisibility(image ? View.VISIBLE : View.GONE);
        textView.setVisibility(image ? View.GONE : View.VISIBLE);
        if (image) {
            imageView.setImageURI(Uri.fromFile(new File(((ImageAttachment) attachment).getPath())));
        } else {
            textView.setText(message.getContent() != null ? message.getContent() : attachment != null ? attachment.toJson(false) : "");
        }
    }
}
