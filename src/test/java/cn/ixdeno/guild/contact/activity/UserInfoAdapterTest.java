package cn.ixdeno.guild.contact.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** UserInfoAdapter lists users through a caller's row holder, and hands row clicks to its listener. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoAdapterTest {
    static final List<String> clicked = new ArrayList<>();

    /** A caller's row: the user's name; a tap tells the adapter's listener. */
    public static class NameHolder extends TViewHolder {
        private TextView name;

        protected int getResId() {
            return android.R.layout.simple_list_item_1;
        }

        protected void inflate() {
            name = view.findViewById(android.R.id.text1);
        }

        protected void refresh(Object item) {
            final UserInfo user = (UserInfo) item;
            name.setText(user.getName());
            view.setOnClickListener(v -> ((UserInfoAdapter) adapter).getListener().onUserClick(user));
        }
    }

    @Test
    public void listsUsersAndPassesClicksToItsListener() {
        NimStandIn.reset();
        NimStandIn.putUserInfo("mp_notice", "公会通知", "", null, null);
        NimStandIn.putUserInfo("mp_service", "会员服务", "", null, null);
        UserService users = NIMClient.getService(UserService.class);
        List<UserInfo> items = Arrays.asList(users.getUserInfo("mp_notice"), users.getUserInfo("mp_service"));
        UserInfoAdapter adapter = new UserInfoAdapter(RuntimeEnvironment.getApplication(), items, new TAdapterDelegate() {
            public int getViewTypeCount() {
                return 1;
            }

            public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
                return NameHolder.class;
            }

            public boolean enabled(int position) {
                return true;
            }
        }, new UserInfoAdapter.UserInfoListener() {
            public void onUserClick(UserInfo user) {
                clicked.add(user.getAccount());
            }

            public void onUserLongClick(UserInfo user) {
            }
        });

        assertEquals(2, adapter.getCount());
        View second = adapter.getView(1, null, null);
        assertEquals("会员服务", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
        second.performClick();
        assertEquals(Arrays.asList("mp_service"), clicked);
    }
}
