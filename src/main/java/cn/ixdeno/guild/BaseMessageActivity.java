/*
 * Base for chat screens. onCreate sets the subclass's layout and toolbar, reads the session from
 * the intent, then places the subclass's MessageFragment into the container that fragment names.
 * Each customization button becomes an always-visible menu item whose item id is its index in the
 * list. Selecting one calls that button's onClick with this session id.
 */
package cn.ixdeno.guild;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;

/**
 * A chat screen. The intent carries the session's account ("account") and its customization
 * ("customization", whose buttons go in the title bar); the subclass gives the layout, the
 * toolbar and the message fragment.
 */
public abstract class BaseMessageActivity extends BaseActivity {

    protected String sessionId;

    protected SessionCustomization customization;

    protected abstract MessageFragment fragment();

    protected abstract int getContentViewId();

    protected abstract void initToolBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // initToolBar runs before sessionId and customization are read, so it cannot rely on them.
        initToolBar();
        sessionId = getIntent().getStringExtra("account");
        customization = (SessionCustomization) getIntent().getSerializableExtra("customization");

        MessageFragment messageFragment = fragment();
        // replace rather than add, so a recreated activity swaps out the restored fragment instead
        // of stacking a second one in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(messageFragment.getContainerId(), messageFragment)
                .commit();
    }

    public void setSubTitle(String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (customization != null && customization.buttons != null) {
            for (int i = 0; i < customization.buttons.size(); i++) {
                // Item id i is the button's index, which onOptionsItemSelected uses to find it
                // again; the title is empty because only the icon shows.
                MenuItem item = menu.add(Menu.NONE, i, Menu.NONE, "");
                item.setIcon(customization.buttons.get(i).iconId);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId();
        // The range check lets other ids, such as the home arrow, fall through to the base
        // handling.
        if (customization != null && customization.buttons != null && index >= 0 && index < customization.buttons.size()) {
            customization.buttons.get(index).onClick(this, null, sessionId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
