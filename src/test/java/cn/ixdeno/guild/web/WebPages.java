package cn.ixdeno.guild.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;

import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;

/** Opens the web page screen the way its callers do, and acts as the page and the user on it. */
final class WebPages {
    private WebPages() {
    }

    static BaseWebActivity open(String url, boolean validateLogin) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseWebActivity.start(caller, url, validateLogin);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
    }

    static WebView webView(Activity page) {
        return page.findViewById(R.id.content_webView);
    }

    static ShadowWebView shadow(Activity page) {
        return shadowOf(webView(page));
    }

    /** The page follows a link (or sets location.href). */
    static void navigate(Activity page, String url) {
        shadow(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), url);
    }

    /** The content of the popup on screen. */
    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** A finger tap on a list item (the quick adapter's item clicks read touch events). */
    static void tap(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Follows the page into the contact selector it started, picks the first row and returns the result. */
    static void pickFirstContact(Activity page) {
        Intent pick = shadowOf(page).getNextStartedActivity();
        ContactSelectActivity selector = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        ListView rows = find(selector.getWindow().getDecorView(), ListView.class);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(page).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
