/*
 * Holds a list of UserInfo items for a TAdapter, together with a single UserInfoListener. Other
 * code can fetch that listener through getListener to report a tap or a long press on one user.
 */
package cn.ixdeno.guild.contact.activity;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public class UserInfoAdapter extends TAdapter<UserInfo> {
    private UserInfoListener listener;

    UserInfoAdapter(Context context, List<UserInfo> items, TAdapterDelegate delegate,
                    UserInfoListener listener) {
        super(context, items, delegate);
        this.listener = listener;
    }

    public UserInfoListener getListener() {
        return listener;
    }

    public interface UserInfoListener {
        void onUserClick(UserInfo user);

        void onUserLongClick(UserInfo user);
    }

}
