/*
 * Tests of the share panel of the web page screen. Share info reaches the screen either as the
 * result of the onMenuShareAppMessage script run when a page finishes, or as JSON passed to the
 * page's alert. Tapping the action-bar button then opens a popup. Its platform row sends the info
 * outside, or to an in-app friend or team through a forward dialog and a confirm dialog, and its
 * other row copies the link, reloads the page or opens the link in a browser. NimStandIn holds the
 * accounts, friends, teams and messages the tests set up and read back.
 */
package cn.ixdeno.guild.web;

import static cn.ixdeno.guild.Screen.popup;
import static cn.ixdeno.guild.Screen.tap;
import static cn.ixdeno.guild.web.WebPages.open;
import static cn.ixdeno.guild.web.WebPages.pickFirstContact;
import static cn.ixdeno.guild.web.WebPages.shadow;
import static cn.ixdeno.guild.web.WebPages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.session.attachment.ShareAttachment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String PAGE = "https://cdn.provider.example/union/h5/news.html";

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void pageShareInfoGoesToWeChatAndInsideToAFriend() {
        NimStandIn.setAccount("m100002");
        NimStandIn.putUserInfo("m100009", "老王", null, null, null);
        NimStandIn.addFriend("m100009");
        BaseWebActivity page = open(PAGE, false);
        // Finishing the page makes the screen ask it for share info by evaluating the script; the
        // callback below hands back the page's answer.
        shadow(page).getWebViewClient().onPageFinished(webView(page), PAGE);
        assertEquals("javascript:onMenuShareAppMessage()", shadow(page).getLastEvaluatedJavascript());
        shadow(page).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"type\":\"3\",\"title\":\"公会新闻\","
                + "\"desc\":\"本周活动\",\"link\":\"" + PAGE + "?id=7\",\"imgUrl\":\"https://cdn.provider.example/n.png\"}");

        // Platform item 1 ends here with the cancel toast, and the result goes back to the page as
        // shareResult(false).
        tapShareItem(page, R.id.platformRecyclerView, 1);
        assertEquals("取消分享.", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:shareResult(false)", shadow(page).getLastLoadedUrl());

        // Item 0 opens the forward dialog, whose first item picks a friend; the confirm dialog
        // names the chosen contact by nickname.
        tapShareItem(page, R.id.platformRecyclerView, 0);
        clickDialogItem(0);
        pickFirstContact(page);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认发送给 老王？", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        List<IMMessage> sent = NimStandIn.getMessages("m100009", SessionTypeEnum.P2P);
        // Type 3 goes out as a card that carries all four fields of the share info.
        ShareAttachment card = (ShareAttachment) sent.get(0).getAttachment();
        assertEquals("公会新闻|本周活动|" + PAGE + "?id=7|https://cdn.provider.example/n.png",
                card.getTitle() + "|" + card.getDescription() + "|" + card.getUrl() + "|" + card.getImageUrl());
    }

    @Test
    public void alertShareInfoSendsItsTextToATeamNamedInTheConfirm() {
        NimStandIn.setAccount("m100002");
        NimStandIn.putTeam("t300", "公会群");
        NimStandIn.putMessage("t300", SessionTypeEnum.Team, "m100009", "大家好", null);
        BaseWebActivity page = open(PAGE, false);
        // Type 1 share info carries text; the alert returns true because the screen takes the JSON
        // instead of the WebView.
        assertTrue(alert(page, "{\"type\":\"1\",\"desc\":\"今晚八点集合\",\"link\":\"" + PAGE + "\"}"));

        tapShareItem(page, R.id.platformRecyclerView, 0);
        // Item 1 picks a team, and the confirm dialog names it by team name.
        clickDialogItem(1);
        pickFirstContact(page);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认发送给 公会群？", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        List<IMMessage> team = NimStandIn.getMessages("t300", SessionTypeEnum.Team);
        // The team already holds one message, so the shared text is the second one, sent as plain
        // content.
        assertEquals("今晚八点集合", team.get(1).getContent());
    }

    @Test
    public void shareInfoWithoutATypeGoesToAFriendAsALinkCard() {
        NimStandIn.setAccount("m100002");
        NimStandIn.putUserInfo("m100009", "老王", null, null, null);
        NimStandIn.addFriend("m100009");
        BaseWebActivity page = open(PAGE, false);
        // With no type, the title and link still go to the friend as a card.
        assertTrue(alert(page, "{\"title\":\"公会新闻\",\"link\":\"" + PAGE + "?id=7\"}"));

        tapShareItem(page, R.id.platformRecyclerView, 0);
        clickDialogItem(0);
        pickFirstContact(page);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShareAttachment card = (ShareAttachment) NimStandIn.getMessages("m100009", SessionTypeEnum.P2P).get(0).getAttachment();
        assertEquals("公会新闻|" + PAGE + "?id=7", card.getTitle() + "|" + card.getUrl());
    }

    @Test
    public void copyRefreshAndBrowserItemsActOnTheShareLink() {
        BaseWebActivity page = open(PAGE, false);
        alert(page, "{\"type\":\"3\",\"title\":\"公会新闻\",\"link\":\"" + PAGE + "?id=7\"}");

        // Other item 0 copies the share link and confirms with a toast.
        tapShareItem(page, R.id.othersRecyclerView, 0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE + "?id=7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制！", ShadowToast.getTextOfLatestToast());

        // Item 1 reloads the page once; item 2 hands the link to a browser as an ACTION_VIEW
        // intent.
        tapShareItem(page, R.id.othersRecyclerView, 1);
        assertEquals(1, shadow(page).getReloadInvocations());

        tapShareItem(page, R.id.othersRecyclerView, 2);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE + "?id=7", browser.getDataString());
    }

    @Test
    public void showShareFalseHidesTheShareButtonForThatPageOnly() {
        BaseWebActivity page = open(PAGE, false);
        View shareButton = page.findViewById(R.id.action_bar_right_imageView);
        // A message that is not share info returns false, leaving the alert to the WebView, and
        // the button stays visible.
        assertFalse("a plain alert is left to the WebView", alert(page, "欢迎光临"));
        assertEquals(View.VISIBLE, shareButton.getVisibility());

        // show_share false hides the button.
        assertTrue(alert(page, "{\"type\":\"3\",\"show_share\":false}"));
        assertEquals(View.GONE, shareButton.getVisibility());

        // Once a new page starts, share info without the flag shows the button again.
        shadow(page).getWebViewClient().onPageStarted(webView(page), PAGE + "?id=8", null);
        alert(page, "{\"type\":\"3\",\"title\":\"下一篇\"}");
        assertEquals(View.VISIBLE, shareButton.getVisibility());
    }

    /** The page's fallback: alert(JSON.stringify(onMenuShareAppMessage())). */
    private static boolean alert(BaseWebActivity page, String message) {
        // Calls the screen's onJsAlert directly; the JsResult's receiver ignores the outcome, and
        // the return value tells whether the screen handled the message.
        return shadow(page).getWebChromeClient().onJsAlert(webView(page), PAGE, message, new JsResult(result -> {
        }) {
        });
    }

    private static void tapShareItem(BaseWebActivity page, int row, int position) {
        page.findViewById(R.id.action_bar_right_imageView).performClick();
        // Idling the main looper lets the popup show and its lists lay out; findViewByPosition
        // returns only items that have been laid out.
        ShadowLooper.shadowMainLooper().idle();
        tap(((RecyclerView) popup().findViewById(row)).getLayoutManager().findViewByPosition(position));
    }

    /** Taps an item of the forward dialog: 0 a friend, 1 a team. */
    private static void clickDialogItem(int index) {
        // The dialog's content view holds one container whose children are the items, in order.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
    }
}
