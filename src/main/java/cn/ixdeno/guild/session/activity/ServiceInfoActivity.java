/*
 * Builds the profile screen for one chat account, named by the "account" extra, inside a single
 * vertical container that is cleared and refilled on every resume. Cached user info draws the
 * screen at once, and an async fetch draws it again when it returns. When the account's extension
 * JSON has type "mp", its features array drives the rows; otherwise a fixed set of profile,
 * notification-toggle and history rows is added. Every notification toggle shares one listener
 * that pushes changes through FriendService and sets the switch back on failure. A mute-list
 * observer, registered for the activity's lifetime, keeps the switch in step with changes made
 * elsewhere.
 */
package cn.ixdeno.guild.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdeno.guild.BaseActivity;
import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.util.DensityUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.PhoneUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.activity.MessageHistoryActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServiceInfoActivity extends BaseActivity {
    /**
     * Read from the "account" extra in onCreate. Every lookup, observer filter and notify call
     * uses it, and the observer's equals call needs it to be non-null.
     */
    private String accountId;
    private LinearLayout extensionLayout;
    /**
     * Refers to the last notification toggle built by addProfileItems or by a type "10" feature
     * item. Each build reassigns it but nothing clears it, and it stays null until the first build
     * creates a toggle.
     */
    private SwitchButton muteSwitch;
    /**
     * Set as the toggle's tag and used as the key under which switchStates records the toggle's
     * state.
     */
    private final String noticeKey ="msg_notice";
     /**
      * Registered in onCreate and removed in onDestroy, so events can arrive before any toggle
      * exists; the null check below covers that case.
      */
     Observer<MuteListChangedNotify> muteObserver = new Observer<MuteListChangedNotify>() {
        @Override
        public void onEvent(MuteListChangedNotify notify) {
            onMuteListChanged(notify);
        }

        public void onMuteListChanged(MuteListChangedNotify notify) {
            // Notifications about other accounts are ignored.
            if (muteSwitch==null || !accountId.equals(notify.getAccount())) return;
            boolean isMute = notify.isMute();
            // The switch shows whether notifications are on, so it is the inverse of the muted
            // flag: muting this account turns the switch off.
            muteSwitch.setCheck(!isMute);
        }
    };
    /**
     * Opens the info screen for accountId. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at
     * the top of the task instead of stacking another one.
     */
    public static void start(Context context, String accountId) {
        Intent intent = new Intent();
        intent.setClass(context, ServiceInfoActivity.class);
        intent.putExtra("account", accountId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);
        setToolBar(R.id.toolbar, new NimToolBarOptions());
        accountId = getIntent().getStringExtra("account");
        findViews();

        // Observation starts here rather than in onResume and is paired with the removal in
        // onDestroy.
        observeMuteNotify(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up profile or extension changes made while another
        // screen was in front.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        observeMuteNotify(false);
    }

    private void findViews(){
        extensionLayout = (LinearLayout)findView(R.id.extendLayout);
    }

    private void observeMuteNotify(boolean enable) {
        NIMClient.getService(FriendServiceObserve.class).observeMuteListChangedNotify(muteObserver, enable);
    }

    /**
     * When the account is cached, this draws twice: once at once from the cache, then again when
     * the async fetch calls back. The callback ignores success and code, so buildInfoViews also
     * runs after a failed fetch and draws from whatever the cache holds.
     */
    private void loadUserInfo() {
        if (NimUIKit.getUserInfoProvider().getUserInfo(accountId) != null) {
            buildInfoViews();
        }
        NimUIKit.getUserInfoProvider().getUserInfoAsync(accountId, new SimpleCallback<NimUserInfo>() {
            @Override
            public void onResult(boolean success, NimUserInfo result, int code) {
                buildInfoViews();
            }
        });
    }

    /**
     * Fills extensionLayout from scratch. It first adds five header children (space, line, head
     * item, line, space). If user info is cached, it then adds feature rows or the default rows
     * and syncs the toggle. With no cached info, only the header shows and the toggle state is not
     * refreshed.
     */
    private void buildInfoViews() {
        String title = UserInfoHelper.getUserName(accountId);
        setTitle(title);
        // Clearing first lets the double call from loadUserInfo, and every onResume, rebuild the
        // screen without duplicating rows.
        extensionLayout.removeAllViews();

        //top space
        Space space = new Space(this);
        // dpToPx converts density-independent units to pixels, so the 10dp gaps and 0.5dp lines
        // keep the same physical size on any screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,10f));
        extensionLayout.addView(space,lp);

        //top line
        View line = new View(this);
        line.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line,lineLayoutParams);


        //head item
        View headItem = getLayoutInflater().inflate(R.layout.layout_service_info_item_head, extensionLayout, false);
        TextView nameTextView = (TextView) headItem.findViewById(R.id.name_textView);
        nameTextView.setText(title);
        HeadImageView userIcon = (HeadImageView) headItem.findViewById(R.id.user_head_image);
        userIcon.loadBuddyAvatar(accountId);
        extensionLayout.addView(headItem);

        //bottom line
        View line2 = new View(this);
        line2.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams lineLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line2,lineLayoutParams2);


        //item space
        Space space2 = new Space(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,10f));
        extensionLayout.addView(space2,lp2);

        //create items
        NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(accountId);
        if (userInfo != null) {
            String ext = userInfo.getExtension();
            if (ext!=null) {
                JSONObject extObj = null;
                try {
                    // Malformed extension JSON is swallowed and leaves extObj null, which falls
                    // through to the default rows.
                    extObj = JSONObject.parseObject(ext);
                } catch (Exception ignored) {
                }
                if (extObj!=null) {
                    String type = extObj.getString("type");
                    // Only type "mp" uses the features list from the extension; any other or
                    // missing type gets the default rows.
                    if (type!=null && type.equals("mp")) {
                        JSONArray features = extObj.getJSONArray("features");
                        if (features!=null) {
                            // The raw-type cast requires every element of features to be a JSON
                            // object; each element becomes its own group of rows.
                            Iterator<JSONObject> iterator = (Iterator<JSONObject>) (Iterator) features.iterator();
                            while (iterator.hasNext()) {
                                JSONObject feature = iterator.next();
                                addFeatureItems(feature);
                            }
                        }
                    }
                }
            }

            // only the header was added, so fall back to the default items
            if (extensionLayout.getChildCount()==5) {
                addProfileItems(userInfo);
            }

            //mute state
            refreshNotifyState();

        }
    }

    /**
     * Adds the default rows: a text row with the account's signature, the notification toggle and
     * a chat-history link. Each is framed by 0.5dp lines, with 10dp spaces between the groups.
     */
    private void addProfileItems(NimUserInfo userInfo) {
        //top line
        View line1 = new View(this);
        line1.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams line1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line1,line1LayoutParams);

        //profile
        View profileItem = getLayoutInflater().inflate(R.layout.layout_service_info_item_text, extensionLayout, false);
        ((TextView)profileItem.findViewById(R.id.labelTextView)).setText("功能介绍");
        ((TextView)profileItem.findViewById(R.id.valueTextView)).setText(userInfo.getSignature());
        extensionLayout.addView(profileItem);

        //bottom line
        View line2 = new View(this);
        line2.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line2,lineLayoutParams);
        //space
        Space space2 = new Space(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,10f));
        extensionLayout.addView(space2,lp2);

        //top line
        View line3 = new View(this);
        line3.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams line3LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line3,line3LayoutParams);
        //mute toggle item
        View muteItem = getLayoutInflater().inflate(R.layout.layout_service_info_item_toggle, extensionLayout, false);
        ((TextView)muteItem.findViewById(R.id.labelTextView)).setText("接收文章推送");
        // This assignment makes the default toggle the one that refreshNotifyState, the mute
        // observer and the listener's rollback act on.
        muteSwitch = (SwitchButton) muteItem.findViewById(R.id.toggleButton);
        muteSwitch.setTag(noticeKey);
        // The shared listener reads noticeKey back from the tag to choose which switchStates entry
        // to update.
        muteSwitch.setOnChangedListener(switchListener);
        extensionLayout.addView(muteItem);

        //bottom line
        View line4 = new View(this);
        line4.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams line4LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line4,line4LayoutParams);


        //space
        Space space3 = new Space(this);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,10f));
        extensionLayout.addView(space3,lp3);


        //top line
        View line5 = new View(this);
        line5.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams line5LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line5,line5LayoutParams);


        //chat history
        SuperTextView historyItem = createItemView();
        historyItem.setLeftString("查看历史消息");
        historyItem.setRightIcon(R.drawable.nim_arrow_right);
        historyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History always opens as a P2P session for this account.
                MessageHistoryActivity.start(ServiceInfoActivity.this, accountId, SessionTypeEnum.P2P);
            }
        });
        LinearLayout.LayoutParams lpHistory = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,44f));
        extensionLayout.addView(historyItem,lpHistory);


        View line10 = new View(this);
        line10.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams line10LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line10,line10LayoutParams);

    }

    /**
     * Adds one feature group: a top line, then for each entry in the feature's "items" array a row
     * chosen by type followed by its own bottom line, and finally a 10dp space. "items" is read
     * without a null check, so each feature must carry that array.
     */
    private void addFeatureItems(JSONObject feature) {
        //top line
        View line = new View(this);
        line.setBackgroundResource(R.color.color_basic_line);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
        extensionLayout.addView(line,lineLayoutParams);


        JSONArray items = feature.getJSONArray("items");
        Iterator<JSONObject> iterator = (Iterator<JSONObject>) (Iterator) items.iterator();
        while (iterator.hasNext()) {
            JSONObject item = iterator.next();
            String name = item.getString("name");
            String type = item.getString("type");
            // value and url are final because the click listeners below capture them.
            final String value = item.getString("value");
            String align = item.getString("align");
            item.getString("key");
            final String url = item.getString("url");
            // Type codes: "1" is a text row, "2" opens url, "3" a row passing value to PhoneUtils.dial on tap,
            // "10" the notification toggle, "20" message history. Unknown codes add no row but
            // still get the bottom line below.
            if ("1".equals(type)) {
                // For text rows, align "0" uses the inflated text layout and align "1" a
                // SuperTextView row with the value on the right. Any other align adds no row, but
                // the row's bottom line is still added.
                if ("0".equals(align)) {
                    View textItem = getLayoutInflater().inflate(R.layout.layout_service_info_item_text, extensionLayout, false);
                    ((TextView)textItem.findViewById(R.id.labelTextView)).setText(name);
                    ((TextView)textItem.findViewById(R.id.valueTextView)).setText(value);
                    extensionLayout.addView(textItem);
                }else if ("1".equals(align)) {
                    SuperTextView textItem = createItemView();
                    textItem.setLeftString(name);
                    textItem.setRightString(value);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,44f));
                    extensionLayout.addView(textItem,lp);
                }
            }else if ("2".equals(type)) {
                SuperTextView sharedItem = createItemView();
                sharedItem.setLeftString(name);
                sharedItem.setRightIcon(R.drawable.nim_arrow_right);
                sharedItem.setRightString(value);
                sharedItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseWebActivity.start(ServiceInfoActivity.this, url);
                    }
                });
                LinearLayout.LayoutParams lpShared = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,44f));
                extensionLayout.addView(sharedItem,lpShared);

            }else if ("3".equals(type)) {

                SuperTextView dialItem = createItemView();
                dialItem.setLeftString(name);
                dialItem.setRightString(value);
                dialItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.dial(value);
                    }
                });
                LinearLayout.LayoutParams lpDial = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,44f));
                extensionLayout.addView(dialItem,lpDial);
            }else if ("10".equals(type)) {
                View muteItem = getLayoutInflater().inflate(R.layout.layout_service_info_item_toggle, extensionLayout, false);
                // If a feature list holds several type "10" items, muteSwitch ends up on the last
                // one. All of them share the listener, but only that last toggle is refreshed and
                // set back.
                muteSwitch = (SwitchButton) muteItem.findViewById(R.id.toggleButton);
                muteSwitch.setTag(noticeKey);
                muteSwitch.setOnChangedListener(switchListener);
                ((TextView)muteItem.findViewById(R.id.labelTextView)).setText(name);
                extensionLayout.addView(muteItem);
            }else if ("20".equals(type)) {
                SuperTextView historyItem = createItemView();
                historyItem.setLeftString(name);
                historyItem.setRightIcon(R.drawable.nim_arrow_right);
                historyItem.setRightString(value);
                historyItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MessageHistoryActivity.start(ServiceInfoActivity.this, accountId, SessionTypeEnum.P2P);
                    }
                });
                LinearLayout.LayoutParams lpHistory = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,44f));
                extensionLayout.addView(historyItem,lpHistory);

            }


            //bottom line
            View line2 = new View(this);
            line2.setBackgroundResource(R.color.color_basic_line);
            LinearLayout.LayoutParams lineLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.helper.dpToPx(this,0.5f));
            extensionLayout.addView(line2,lineLayoutParams2);

        }

        //space
        Space space2 = new Space(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.helper.dpToPx(this,10f));
        extensionLayout.addView(space2,lp2);

    }

    /**
     * Builds a clickable row with its own divider lines hidden, because separators are added as
     * separate 0.5dp views. Callers set its text and give it a 44dp height.
     */
    @NonNull
    private SuperTextView createItemView() {
        SuperTextView itemView = new SuperTextView(this);
        itemView.setTopDividerLineVisibility(View.GONE);
        itemView.setBottomDividerLineVisibility(View.GONE);
        itemView.setSBackground(getResources().getDrawable(R.drawable.item_super_textview_selector));
        return itemView;
    }

    /**
     * Holds the last requested notify state for each toggle tag. Only refreshNotifyState adds a
     * key; updateSwitchState changes only keys that already exist.
     */
    private Map<String,Boolean> switchStates = new HashMap<>();

    /**
     * Shared by every notification toggle. It records the new state in switchStates before the
     * request, then calls setMessageNotify(accountId, isChecked). On failure or exception, both
     * the entry and muteSwitch are set back to the opposite value.
     */
    private SwitchButton.OnChangedListener switchListener = new SwitchButton.OnChangedListener() {
        @Override
        public void OnChanged(View v, final boolean isChecked) {
            final String tag = (String) v.getTag();
            if (!NetworkUtil.isNetAvailable(ServiceInfoActivity.this)) {
                Toast.makeText(ServiceInfoActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                // With no network, nothing is sent and the switch is flipped back. The flip acts
                // on muteSwitch, the toggle this screen built last.
                muteSwitch.setCheck(!isChecked);
                return;
            }

            // Recorded before the request; the failure and exception callbacks undo it.
            updateSwitchState(isChecked, tag);

            RequestCallback<Void> callback = new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    showSetResult(param);
                }

                private void showSetResult(Void aVoid) {
                    if (isChecked) {
                        Toast.makeText(ServiceInfoActivity.this,"开启消息提醒成功",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ServiceInfoActivity.this,"关闭消息提醒成功",Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onFailed(int code) {
                    // Code 408 gets the same network message as the offline check; other codes
                    // show the raw number.
                    if (code == 408) {
                        Toast.makeText(ServiceInfoActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ServiceInfoActivity.this, "on failed:" + code, Toast.LENGTH_SHORT).show();
                    }
                    updateSwitchState(!isChecked, tag); // 还原开关状态
                    muteSwitch.setCheck(!isChecked);
                }

                @Override
                public void onException(Throwable exception) {
                    Toast.makeText(ServiceInfoActivity.this, isChecked ? "开启消息提醒失败" : "关闭消息提醒失败", Toast.LENGTH_SHORT).show();
                    updateSwitchState(!isChecked, tag); // 还原开关状态
                    muteSwitch.setCheck(!isChecked);
                }
            };

            // isChecked true asks for message notifications to be on for this account, matching
            // the meaning refreshNotifyState gives the switch.
            NIMClient.getService(FriendService.class).setMessageNotify(accountId, isChecked).setCallback(callback);

        }
    };

    /**
     * Reads the local notify flag for the account and seeds switchStates under noticeKey, which
     * lets later updateSwitchState calls take effect. Does nothing until a toggle has been built.
     */
    private void refreshNotifyState() {
        if (muteSwitch!=null) {
            boolean noticeOpen = NIMClient.getService(FriendService.class).isNeedMessageNotify(accountId);
            muteSwitch.setCheck(noticeOpen);
            switchStates.put(noticeKey, noticeOpen);
        }
    }

    /**
     * Keys never seeded by refreshNotifyState are ignored. For example, a toggle event before the
     * first refresh leaves switchStates empty.
     */
    private void updateSwitchState(final boolean isChecked, String key) {
        if (switchStates.containsKey(key)) {
            switchStates.put(key, isChecked);
        }
    }
}
