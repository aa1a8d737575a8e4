/*
 * Drives the service-account features from the screens a user reaches: main screen to list, list
 * to chat, the chat's toolbar button to the info page, the info page's extension rows, and each
 * custom attachment row in the chat. Each test signs in through ServerRule and seeds NimStandIn
 * with profiles and messages before building a screen, because screens read that data while they
 * are set up. Screen.next checks which activity was started and then builds it, so every step
 * asserts the navigation it relies on. The private read helpers flatten a row's visible texts into
 * one string for comparison.
 */
package cn.ixdeno.guild.session;

import static cn.ixdeno.guild.Screen.next;
import static cn.ixdeno.guild.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.main.activity.MpListActivity;
import cn.ixdeno.guild.session.activity.ServiceInfoActivity;
import cn.ixdeno.guild.session.activity.ServiceMessageActivity;
import cn.ixdeno.guild.util.PreferenceUtils;
import com.netease.nim.uikit.business.session.activity.MessageHistoryActivity;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** The service-account jobs, run from the screens a user starts from, against the stand-in server and IM. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountJobsTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void signIn() {
        // Delegates to the static form so that ServiceAccountRulesTest can sign in the same member
        // with the same accounts.
        signIn(rule);
    }

    /** The member signed in to the server and the IM, which knows the two service accounts. */
    static void signIn(ServerRule rule) {
        rule.login("13900000002");
        NimStandIn.setAccount("nim100002");
        // These two profiles are the service accounts the list test waits for, in this order. The
        // last argument is the extension, left null here and filled with JSON or plain text by the
        // info-page tests.
        NimStandIn.putUserInfo("mp_notice", "公会通知", "", "公会的官方通知", null);
        NimStandIn.putUserInfo("mp_service", "会员服务", "", "会员的问题与帮助", null);
    }

    @Test
    public void mainScreenListsServiceAccountsAndATapOpensTheChat() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are in place before the click.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mpListView).performClick();
        Activity list = next(main, MpListActivity.class);
        ListView rows = list.findViewById(R.id.group_list);
        // The list loads asynchronously, so the looper runs until both rows are in the adapter
        // before the screen is read.
        ServerRule.idleUntil(() -> rows.getCount() == 2);

        assertEquals("服务号\n公会通知\n会员服务\n", Screen.read(list));
        // Row 1 is the second account; a non-null drawable shows its head image view was given a
        // picture.
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.contacts_item_head)).getDrawable());
        // The fetched list is also cached in preferences under this key, the same key
        // cachedListStaysWhenTheServerFails fills before going offline.
        assertTrue(PreferenceUtils.INSTANCE.getPrefString(list, "key_cache_service_list", "").contains("mp_service"));

        tap(rows.getChildAt(1));
        Activity chat = next(list, ServiceMessageActivity.class);
        // The chat title is the tapped account's profile name, not its account id.
        assertEquals("会员服务", chat.getTitle().toString());
    }

    @Test
    public void chatShowsMessagesAndTypingAndItsTitleButtonOpensTheDefaultInfoPage() {
        // The message is stored before the chat opens, so it is part of the history the chat
        // loads.
        NimStandIn.putMessage("mp_notice", SessionTypeEnum.P2P, "mp_notice", "欢迎关注公会通知", null);
        Activity chat = openChat("mp_notice");

        assertEquals("公会通知\n欢迎关注公会通知\n", Screen.read(chat));
        // A custom notification with id 1 for the open session is shown as the typing toast.
        // ServiceAccountRulesTest shows that id 7 gives a raw command toast instead.
        NimStandIn.fireCustomNotification("mp_notice", SessionTypeEnum.P2P, "{\"id\":1}");
        assertEquals("对方正在输入...", ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        // The info button is a menu item inside the toolbar's ActionMenuView and has no id to look
        // it up by. The loop therefore finds that child among the toolbar's children and takes its
        // first item.
        View infoButton = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                infoButton = ((ActionMenuView) toolbar.getChildAt(i)).getChildAt(0);
            }
        }
        tap(infoButton);
        Activity info = next(chat, ServiceInfoActivity.class);
        // With no extension, the info page shows its default rows: the name twice, the
        // introduction heading and text, the push switch and the history link.
        assertEquals("公会通知\n公会通知\n功能介绍\n公会的官方通知\n接收文章推送\n查看历史消息\n", Screen.read(info));
    }

    @Test
    public void infoPageBuildsTheExtensionsFeatureRows() {
        // The extension JSON holds two groups of feature rows, each with a type code. The taps
        // below show type 2 opening a web page, 3 dialling a number, 10 being the notify switch
        // and 20 opening the message history.
        NimStandIn.putUserInfo("mp_notice", "公会通知", "", "公会的官方通知", "{\"type\":\"mp\",\"features\":["
                + "{\"items\":[{\"name\":\"简介\",\"type\":\"1\",\"value\":\"官方通知\",\"align\":\"0\"},"
                + "{\"name\":\"官网\",\"type\":\"2\",\"value\":\"打开\",\"url\":\"https://h5.example/mp\"},"
                + "{\"name\":\"客服电话\",\"type\":\"3\",\"value\":\"4000000000\"}]},"
                + "{\"items\":[{\"name\":\"消息提醒\",\"type\":\"10\"},{\"name\":\"历史消息\",\"type\":\"20\"}]}]}");
        NimStandIn.putMessage("mp_notice", SessionTypeEnum.P2P, "mp_notice", "往期消息", null);
        Activity info = Robolectric.buildActivity(ServiceInfoActivity.class,
                new Intent().putExtra("account", "mp_notice")).setup().get();
        assertEquals("公会通知\n公会通知\n简介\n官方通知\n官网\n打开\n客服电话\n4000000000\n消息提醒\n历史消息\n", Screen.read(info));
        // Child indexes in extendLayout are not row numbers, because other children sit between
        // the rows. That is why the link, phone, switch and history rows are at 8, 10, 14 and 16.
        LinearLayout rows = info.findViewById(R.id.extendLayout);

        tap(rows.getChildAt(8));
        assertEquals("https://h5.example/mp", next(info, BaseWebActivity.class).getIntent().getStringExtra(BaseWebActivity.EXTRA_REQUEST_URL));
        tap(rows.getChildAt(10));
        // The phone row starts an intent whose data is a tel: URI built from the row's value.
        assertEquals("tel:4000000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        SwitchButton toggle = rows.getChildAt(14).findViewById(R.id.toggleButton);
        // The switch starts checked, matching the IM's notify state for this account.
        assertTrue(toggle.isCheck());
        tap(toggle);
        assertEquals("关闭消息提醒成功", ShadowToast.getTextOfLatestToast());
        assertFalse(NIMClient.getService(FriendService.class).isNeedMessageNotify("mp_notice"));
        // Turning notifications back on through FriendService rather than the switch still
        // re-checks it, so the page follows changes made elsewhere.
        NIMClient.getService(FriendService.class).setMessageNotify("mp_notice", true);
        assertTrue(toggle.isCheck());

        tap(rows.getChildAt(16));
        // The history row opens MessageHistoryActivity, which lists the message stored before the
        // page was built.
        assertEquals("公会通知\n往期消息\n", Screen.read(next(info, MessageHistoryActivity.class)));
    }

    @Test
    public void infoPageWithAnExtensionThatIsNotJsonShowsTheDefaultRows() {
        // An extension that is plain text rather than JSON must not break the page; it gives the
        // same default rows as no extension.
        NimStandIn.putUserInfo("mp_notice", "公会通知", "", "公会的官方通知", "公会官方账号");
        Activity info = Robolectric.buildActivity(ServiceInfoActivity.class,
                new Intent().putExtra("account", "mp_notice")).setup().get();
        assertEquals("公会通知\n公会通知\n功能介绍\n公会的官方通知\n接收文章推送\n查看历史消息\n", Screen.read(info));
    }

    @Test
    public void eachCustomAttachmentShowsItsRowAndTapsOpenThePage() {
        String mp = "mp_notice";
        // One message per attachment type, each with null text and attachment JSON whose type
        // number picks the parsed class. Rows 0 to 7 below follow this order of storing.
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":3,\"data\":{\"content\":\"恭喜发财\",\"name\":\"公会红包\",\"redPacketId\":\"rp1\"}}");
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":1,\"data\":{\"value\":2}}");
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":2,\"data\":{\"content\":\"白板会话已结束\"}}");
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":5,\"data\":{\"articles\":[{\"title\":\"年会通知\",\"description\":\"时间与地点\",\"imageUrl\":\"\",\"url\":\"https://h5.example/a1\"}]}}");
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":5,\"data\":{\"articles\":[{\"title\":\"头条\",\"url\":\"https://h5.example/b1\"},{\"title\":\"次条\",\"url\":\"https://h5.example/b2\"}]}}");
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":6,\"data\":{\"title\":\"会员指南\",\"description\":\"新会员必读\",\"url\":\"https://h5.example/l\"}}");
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":7,\"data\":{\"title\":\"缴费提醒\",\"content\":\"请按时缴费\",\"url\":\"https://h5.example/n\",\"items\":[{\"title\":\"查看账单\",\"url\":\"https://h5.example/n1\"}]}}");
        NimStandIn.putMessage(mp, SessionTypeEnum.P2P, mp, null, "{\"type\":4,\"data\":{\"title\":\"活动分享\",\"desc\":\"一起来参加\",\"imgUrl\":\"\",\"link\":\"https://h5.example/s\"}}");
        Activity chat = openChat(mp);
        // The message list is the first child of the fragment container. As a RecyclerView it only
        // has views for laid-out positions, which row() deals with.
        RecyclerView list = (RecyclerView) ((ViewGroup) chat.findViewById(R.id.message_fragment_container)).getChildAt(0);

        View packet = row(list, 0);
        assertEquals("恭喜发财\n公会红包\n", read(packet));
        tap(packet.findViewById(R.id.tv_bri_mess_rev));
        // Tapping the red packet shows the unavailable text as a toast instead of opening a page.
        assertEquals(chat.getString(R.string.red_packet_unavailable), ShadowToast.getTextOfLatestToast());
        ImageView hand = row(list, 1).findViewById(R.id.rock_paper_scissors_text);
        // The created-from resource id tells which drawable the image view was given, here the
        // scissors for value 2.
        assertEquals(R.drawable.message_view_scissors, shadowOf(hand.getDrawable()).getCreatedFromResId());
        assertEquals("白板会话已结束\n", read(row(list, 2)));

        assertEquals("年会通知\n时间与地点\n", read(row(list, 3)));
        assertOpens(chat, row(list, 3).findViewById(R.id.image_title_textView), "https://h5.example/a1");
        View articles = row(list, 4);
        assertEquals("头条\n次条\n", read(articles));
        LinearLayout cards = articles.findViewById(R.id.service_root_layout);
        // A two-article message lays out one card per article, and tapping the second card opens
        // the second article's URL.
        assertOpens(chat, cards.getChildAt(1), "https://h5.example/b2");
        View link = row(list, 5);
        assertEquals("会员指南\n新会员必读\n", read(link));
        assertOpens(chat, link.findViewById(R.id.image_title_textView), "https://h5.example/l");
        View notice = row(list, 6);
        // The notice row shows a time between its title and content; a pattern matches it because
        // the time depends on the clock.
        assertTrue(read(notice).matches("缴费提醒\n\\d\\d:\\d\\d\n请按时缴费\n查看账单\n"));
        assertOpens(chat, notice.findViewById(R.id.content_textView), "https://h5.example/n");
        // Each entry in the notice's link list opens its own URL, separate from the one the
        // content opens.
        assertOpens(chat, ((ViewGroup) notice.findViewById(R.id.urls_layout)).getChildAt(0), "https://h5.example/n1");
        View share = row(list, 7);
        assertEquals("活动分享\n一起来参加\n", read(share));
        assertOpens(chat, share.findViewById(R.id.image_title_textView), "https://h5.example/s");
    }

    /** The chat as the service-account list opens it. */
    static Activity openChat(String account) {
        // Starting the chat through SessionHelper from a list screen follows the user's path, and
        // lets next check that ServiceMessageActivity is what was started.
        Activity list = Robolectric.buildActivity(MpListActivity.class).setup().get();
        SessionHelper.startP2PSession(list, account);
        return next(list, ServiceMessageActivity.class);
    }

    private static void assertOpens(Activity screen, View target, String url) {
        tap(target);
        // Screen.started gives the intent of the web screen the tap started, and its URL extra is
        // what is compared.
        assertEquals(url, Screen.started(screen, BaseWebActivity.class).getStringExtra(BaseWebActivity.EXTRA_REQUEST_URL));
    }

    /** The message row at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the layout pass place the row; without that,
        // findViewByPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        ShadowLooper.shadowMainLooper().idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The visible texts of a row, top to bottom. */
    private static String read(View row) {
        StringBuilder out = new StringBuilder();
        read(row, out);
        return out.toString();
    }

    private static void read(View view, StringBuilder out) {
        // A view that is not visible is skipped along with all its children, so the result holds
        // only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, so blank fields leave no empty lines. Each text ends with a
        // newline, so a title and a description read as "title\ndescription\n".
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        // Children are visited depth-first in child order, which gives top-to-bottom order for
        // vertical layouts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                read(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
