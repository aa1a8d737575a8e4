package cn.ixdeno.guild.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;

import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;

/** Opens the web page screen the way its callers do, and acts as the page and the user on it. */
final class WebPages {
    private WebPages() {
    }

    static BaseWebActivity open(String url, boolean validateLogin) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseWebActivity.start(caller, url, validateLogin);
        return Screen.next(caller, BaseWebActivity.class);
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
