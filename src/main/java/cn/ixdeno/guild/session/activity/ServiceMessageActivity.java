/*
 * Hosts a one-to-one chat with a service account in a ServiceMsgFragment and keeps the toolbar
 * title and subtitle in line with that account. start packs the account, customization and
 * optional anchor into the intent. onCreate sets the title and online state and registers
 * observers, which onDestroy removes using the same instances. Contact and user-info changes
 * refresh the title, and online-state changes refresh the subtitle when that feature is enabled.
 * Custom notifications for this session appear as toasts only while the screen is resumed.
 */
package cn.ixdeno.guild.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.ixdeno.guild.BaseMessageActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.fragment.ServiceMsgFragment;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Set;

public class ServiceMessageActivity extends BaseMessageActivity {
    /**
     * True from onResume until onStop, so toasts still show between onPause and onStop while the
     * screen is partly visible.
     */
    private boolean resumed = false;
    private UserInfoObserver userInfoObserver;
    /**
     * Each callback resets the title from sessionId without checking whether the accounts list
     * contains it.
     */
    ContactChangedObserver contactObserver = new ContactChangedObserver() {
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            ServiceMessageActivity.this.setTitle(UserInfoHelper.getUserTitleName(ServiceMessageActivity.this.sessionId, SessionTypeEnum.P2P));
        }

        public void onDeletedFriends(List<String> accounts) {
            ServiceMessageActivity.this.setTitle(UserInfoHelper.getUserTitleName(ServiceMessageActivity.this.sessionId, SessionTypeEnum.P2P));
        }

        public void onAddUserToBlackList(List<String> accounts) {
            ServiceMessageActivity.this.setTitle(UserInfoHelper.getUserTitleName(ServiceMessageActivity.this.sessionId, SessionTypeEnum.P2P));
        }

        public void onRemoveUserFromBlackList(List<String> accounts) {
            ServiceMessageActivity.this.setTitle(UserInfoHelper.getUserTitleName(ServiceMessageActivity.this.sessionId, SessionTypeEnum.P2P));
        }
    };
    OnlineStateChangeObserver onlineStateObserver = new OnlineStateChangeObserver() {
        public void onlineStateChange(Set<String> accounts) {
            if(accounts.contains(ServiceMessageActivity.this.sessionId)) {
                ServiceMessageActivity.this.updateOnlineState();
            }
        }
    };
    Observer<CustomNotification> customNotifyObserver = new Observer<CustomNotification>() {
        public void onEvent(CustomNotification notification) {
            onCustomNotify(notification);
        }

        private void onCustomNotify(CustomNotification notification) {
            // Only notifications for this P2P session are shown; others are dropped.
            if(ServiceMessageActivity.this.sessionId.equals(notification.getSessionId()) && notification.getSessionType() == SessionTypeEnum.P2P) {
                ServiceMessageActivity.this.showCustomNotification(notification);
            }
        }
    };

    /**
     * anchor is only added when non-null. CLEAR_TOP with SINGLE_TOP brings an existing instance of
     * this activity to the front and finishes those above it, instead of creating a second one.
     */
    public static void start(Context context, String contactId, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", customization);
        if(anchor != null) {
            intent.putExtra("anchor", anchor);
        }

        intent.setClass(context, ServiceMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.updateTitle();
        this.updateOnlineState();
        // Registered once per instance here and undone in onDestroy. The online-state listener is
        // skipped entirely when online state is disabled.
        this.registerObservers(true);
        this.registerOnlineStateObserver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.registerObservers(false);
        this.registerOnlineStateObserver(false);
    }

    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    protected void onStop() {
        super.onStop();
        this.resumed = false;
    }

    private void updateTitle() {
        this.setTitle(UserInfoHelper.getUserTitleName(this.sessionId, SessionTypeEnum.P2P));
    }

    private void registerObservers(boolean register) {
        if(register) {
            this.registerUserInfoObserver();
        } else {
            this.unregisterUserInfoObserver();
        }

        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(this.customNotifyObserver, register);
        NimUIKit.getContactChangedObservable().registerObserver(contactObserver, register);
    }

    private void registerOnlineStateObserver(boolean register) {
        if(NimUIKitImpl.enableOnlineState()) {
            NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(this.onlineStateObserver, register);
        }

    }

    private void updateOnlineState() {
        if(NimUIKitImpl.enableOnlineState()) {
            String detailDisplay = NimUIKitImpl.getOnlineStateContentProvider().getDetailDisplay(this.sessionId);
            this.setSubTitle(detailDisplay);
        }

    }

    /**
     * The observer is created once and kept, so unregisterUserInfoObserver passes the same
     * instance back to the observable.
     */
    private void registerUserInfoObserver() {
        if(this.userInfoObserver == null) {
            this.userInfoObserver = new UserInfoObserver() {
                public void onUserInfoChanged(List<String> accounts) {
                    if(accounts.contains(ServiceMessageActivity.this.sessionId)) {
                        ServiceMessageActivity.this.updateTitle();
                    }
                }
            };
        }

        NimUIKit.getUserInfoObservable().registerObserver(this.userInfoObserver, true);
    }

    private void unregisterUserInfoObserver() {
        if(this.userInfoObserver != null) {
            NimUIKit.getUserInfoObservable().registerObserver(this.userInfoObserver, false);
        }

    }

    protected void showCustomNotification(CustomNotification notification) {
        // Notifications are dropped unless the screen is resumed.
        if(this.resumed) {
            String content = notification.getContent();

            try {
                // The content must be a JSON object. A missing "id" reads as 0 and takes the
                // default branch. Unparsable content throws, the exception is swallowed, and
                // nothing is shown. Example: {"id":1} shows the typing toast, while {"id":5} shows
                // the raw content.
                int commandId = JSON.parseObject(content).getIntValue("id");
                switch(commandId) {
                    case 1:
                        Toast.makeText(this, "对方正在输入...", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(this, "command: " + content, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Hands the intent extras to the fragment with the session type set to P2P. When the intent
     * has no extras, the fragment gets null arguments and no type.
     */
    protected MessageFragment fragment() {
        Bundle arguments = this.getIntent().getExtras();
        if(arguments != null) {
            arguments.putSerializable("type", SessionTypeEnum.P2P);
        }

        ServiceMsgFragment fragment = new ServiceMsgFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    protected int getContentViewId() {
        return R.layout.activity_service_message;
    }

    protected void initToolBar() {
        this.setToolBar(R.id.toolbar, new NimToolBarOptions());
    }


}
