// Stand-in for the IM UIKit's ContactSelectActivity: picks friends (or team sessions) and returns their ids in "RESULT_DATA".
package com.netease.nim.uikit.business.contact.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSelectActivity extends Activity {
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String RESULT_DATA = "RESULT_DATA";

    public enum ContactSelectType {
        BUDDY, TEAM
    }

    /** This stand-in always picks one (the app asks for one: multi false, maxSelectNum 1). */
    public static class Option implements Serializable {
        public String title;
        public ContactSelectType type = ContactSelectType.BUDDY;
        public boolean multi;
        public int maxSelectNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Option option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        final List<String> ids = option.type == ContactSelectType.TEAM ? NimStandIn.getSessionIds(SessionTypeEnum.Team)
                : NIMClient.getService(FriendService.class).getFriendAccounts();
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            names.add(option.type == ContactSelectType.TEAM ? id : UserInfoHelper.getUserName(id));
        }
        setTitle(option.title);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(option.title);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                selected.add(ids.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, selected));
                finish();
            }
        });
        setContentView(root);
    }
}
