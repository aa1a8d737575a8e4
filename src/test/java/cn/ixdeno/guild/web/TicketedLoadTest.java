/*
 * Tests of when the web screen loads a link with a service ticket added. A link gets a ticket when
 * it starts with one of the URL prefixes stored under key_config_system and the prefix ends at a
 * path or query boundary. Such a load waits for a ticket and adds it as a ticket parameter, while
 * any other link loads at once and unchanged. Opening with true as the second argument tickets the
 * first page too, and an unknown login then shows a toast and loads nothing.
 */
package cn.ixdeno.guild.web;

import static cn.ixdeno.guild.web.WebPages.navigate;
import static cn.ixdeno.guild.web.WebPages.open;
import static cn.ixdeno.guild.web.WebPages.shadow;
import static cn.ixdeno.guild.web.WebPages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class TicketedLoadTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Preferences read and written through this application hold the login ticket and the stored
     * config.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkUnderAConfiguredPrefixLoadsWithATicketForItsHost() {
        rule.login("13900000002");
        // Starting the main screen fetches the system config; the test waits until it is stored
        // before opening pages.
        Robolectric.buildActivity(MainActivity.class).setup();
        ServerRule.idleUntil(() -> !PreferenceUtils.INSTANCE.getPrefString(app, "key_config_system", "").isEmpty());

        BaseWebActivity page = open("https://cdn.provider.example/union/h5/index.html", false);
        // Opened with false as the second argument, the page loads its first URL as given, even
        // though it lies under the prefix.
        assertEquals("https://cdn.provider.example/union/h5/index.html", shadow(page).getLastLoadedUrl());

        navigate(page, "https://cdn.provider.example/union/h5/sign.html");
        // Under the prefix the load is asynchronous: the ticket is fetched first, then appended as
        // the first query parameter.
        ServerRule.idleUntil(() -> shadow(page).getLastLoadedUrl().contains("ticket"));
        assertTrue(shadow(page).getLastLoadedUrl(),
                shadow(page).getLastLoadedUrl().startsWith("https://cdn.provider.example/union/h5/sign.html?ticket=ST-"));

        // Another host loads unchanged and at once.
        navigate(page, "https://news.example/today.html");
        assertEquals("https://news.example/today.html", shadow(page).getLastLoadedUrl());

        shadow(page).getWebChromeClient().onReceivedTitle(webView(page), "今日新闻");
        // The screen shows the received title and, below it, the host that provides the page.
        assertEquals("今日新闻\n网页由 news.example 提供\n", Screen.read(page));
    }

    @Test
    public void validateLoginLoadsTheFirstPageWithATicketUnlessTheLoginIsUnknown() {
        rule.login("13900000002");
        // With true as the second argument, the first page also gets a ticket once the login has
        // been checked.
        BaseWebActivity page = open("https://cdn.provider.example/union/h5/me.html", true);
        ServerRule.idleUntil(() -> shadow(page).getLastLoadedUrl() != null);
        assertTrue(shadow(page).getLastLoadedUrl().startsWith("https://cdn.provider.example/union/h5/me.html?ticket=ST-"));

        // A ticket the server does not know makes that check fail with a toast, and no URL is
        // loaded at all.
        PreferenceUtils.INSTANCE.setPrefString(app, "key_basic_tgt", "TGT-unknown");
        BaseWebActivity expired = open("https://cdn.provider.example/union/h5/me.html", true);
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录状态已过期，请重新登录.", ShadowToast.getTextOfLatestToast());
        assertNull(shadow(expired).getLastLoadedUrl());
    }

    @Test
    public void configuredPrefixMatchesOnlyUpToAPathBoundary() {
        rule.login("13900000002");
        BaseWebActivity page = open("https://cdn.provider.example/index.html", false);
        navigate(page, "https://cdn.provider.example/union/x.html");
        // Without a stored config, no link gets a ticket.
        assertEquals("no config stored yet", "https://cdn.provider.example/union/x.html", shadow(page).getLastLoadedUrl());

        PreferenceUtils.INSTANCE.setPrefString(app, "key_config_system", "{\"urls\":[\"https://cdn.provider.example/union\"]}");
        // /unionpay starts with the same characters as the prefix but does not end at a boundary
        // after it, so it gets no ticket.
        navigate(page, "https://cdn.provider.example/unionpay/x.html");
        assertEquals("https://cdn.provider.example/unionpay/x.html", shadow(page).getLastLoadedUrl());

        // A query right after the prefix counts as a boundary, and the ticket joins the existing
        // query with &.
        navigate(page, "https://cdn.provider.example/union?from=app");
        ServerRule.idleUntil(() -> shadow(page).getLastLoadedUrl().contains("ticket"));
        assertTrue(shadow(page).getLastLoadedUrl().startsWith("https://cdn.provider.example/union?from=app&ticket=ST-"));
    }
}
