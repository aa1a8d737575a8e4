// Stand-in for the IM UIKit's HeadImageView: an ImageView showing an account's avatar (the app's nim_avatar_default until loaded).
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * Shows the avatar as a plain rectangle with no circular clipping, unlike the UIKit's
 * HeadImageView, which draws it round.
 */
public class HeadImageView extends ImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBuddyAvatar(String account) {
        int fallback = getResources().getIdentifier("nim_avatar_default", "drawable", getContext().getPackageName());
        if (fallback != 0) {
            setImageResource(fallback);
        }
        NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (info != null && !TextUtils.isEmpty(info.getAvatar())) {
            RequestOptions options = new RequestOptions();
            if (fallback != 0) {
                options = options.placeholder(fallback).error(fallback);
            }
            Glide.with(this).load(info.getAvatar()).apply(options).into(this);
        }
    }
}
