/*
 * Password-retrieval screen. start() launches it unless the context is null, and onCreate only
 * inflates activity_retrieve and sets up the toolbar with NimToolBarOptions; there is no other
 * logic.
 */
package cn.ixdeno.guild.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ixdeno.guild.BaseActivity;
import cn.ixdeno.guild.R;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;

/**
 * 找回密码界面
 *
 */
public class RetrieveActivity extends BaseActivity {

    public static void start(Context context) {
        // A null context is ignored, so nothing is thrown and nothing starts.
        if (context != null) {
            context.startActivity(new Intent(context, RetrieveActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve);

        // 设置标题栏
        NimToolBarOptions options = new NimToolBarOptions();
        options.titleString = "";

        setToolBar(R.id.toolbar, options);
    }

}
