/*
 * Pins down the rules the service-account screens rest on. CustomAttachParser must read attachment
 * JSON back and give null for anything unknown, and the cached list must still be shown when the
 * server cannot be reached. The chat reacts only to notices from its own session, and the notify
 * switch ignores other accounts and does not change while offline. Each test signs in the same
 * member with the same two service accounts as ServiceAccountJobsTest, through its static signIn.
 */
package cn.ixdeno.guild.session;

import static cn.ixdeno.guild.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.main.activity.MpListActivity;
import cn.ixdeno.guild.session.activity.ServiceInfoActivity;
import cn.ixdeno.guild.session.attachment.CustomAttachParser;
import cn.ixdeno.guild.session.attachment.RockPaperScissorsAttachment;
import cn.ixdeno.guild.session.attachment.ServiceArticleAttachment;
import cn.ixdeno.guild.session.attachment.ServiceNotificationAttachment;
import cn.ixdeno.guild.session.attachment.ShareAttachment;
import cn.ixdeno.guild.util.PreferenceUtils;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** The rules the service-account jobs rest on: attachment JSON, the cached list, the chat's notices, the notify switch. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountRulesTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void signIn() {
        ServiceAccountJobsTest.signIn(rule);
    }

    @Test
    public void attachmentJsonReadsBackWhatWasSentAndRejectsTheUnknown() {
        CustomAttachParser parser = new CustomAttachParser();
        ShareAttachment sent = new ShareAttachment();
        sent.setTitle("活动");
        sent.setDesc("一起来");
        sent.setImgUrl("https://img.example/a.png");
        sent.setLink("https://h5.example/s");
        // toJson(true) followed by parse must give back every field. The getters differ in name
        // from the setters: desc reads back as description, imgUrl as imageUrl and link as url.
        ShareAttachment read = (ShareAttachment) parser.parse(sent.toJson(true));
        assertEquals("活动|一起来|https://img.example/a.png|https://h5.example/s",
                read.getTitle() + "|" + read.getDescription() + "|" + read.getImageUrl() + "|" + read.getUrl());

        // The value in the data picks the choice, and value 3 gives the one named "布".
        assertEquals("布", ((RockPaperScissorsAttachment) parser.parse("{\"type\":1,\"data\":{\"value\":3}}")).getChoice().getName());
        // Missing data leaves the list fields null, not empty lists.
        assertNull(((ServiceArticleAttachment) parser.parse("{\"type\":5}")).getArticles());
        assertNull(((ServiceNotificationAttachment) parser.parse("{\"type\":7,\"data\":{\"title\":\"t\"}}")).getItems());
        // An unknown type number and text that is not JSON both give null rather than an
        // exception.
        assertNull(parser.parse("{\"type\":99,\"data\":{}}"));
        assertNull(parser.parse("not json"));
    }

    @Test
    public void cachedListStaysWhenTheServerFails() {
        // The cache is filled and the server stopped before the screen is built, so the rows can
        // only come from preferences.
        PreferenceUtils.INSTANCE.setPrefString(RuntimeEnvironment.getApplication(), "key_cache_service_list",
                "{\"users\":[{\"nimAccId\":\"mp_old\",\"nickName\":\"往日服务号\",\"photo\":\"\"}]}");
        rule.server.stop();

        Activity list = Robolectric.buildActivity(MpListActivity.class).setup().get();
        // Waiting for the toast means the failed request has finished, so the rows read afterwards
        // are what the screen keeps after the failure.
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("服务号\n往日服务号\n", Screen.read(list));
        // The toast carries ErrorHelper's connection-error text.
        assertEquals("网络连接错误!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatToastsOnlyItsOwnSessionsNotices() {
        ServiceAccountJobsTest.openChat("mp_notice");

        // A notice for an account other than the open chat's leaves no toast at all.
        NimStandIn.fireCustomNotification("mp_service", SessionTypeEnum.P2P, "{\"id\":1}");
        assertNull(ShadowToast.getTextOfLatestToast());
        NimStandIn.fireCustomNotification("mp_notice", SessionTypeEnum.P2P, "{\"id\":7}");
        // A notice for the open session whose id is not 1 is toasted as "command: " followed by
        // its raw content.
        assertEquals("command: {\"id\":7}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifySwitchFollowsOnlyItsAccountAndStaysPutOffline() {
        Activity info = Robolectric.buildActivity(ServiceInfoActivity.class,
                new Intent().putExtra("account", "mp_notice")).setup().get();
        LinearLayout rows = info.findViewById(R.id.extendLayout);
        // Without extension JSON the switch is in child 10 of extendLayout.
        SwitchButton toggle = rows.getChildAt(10).findViewById(R.id.toggleButton);

        // Turning off another account's notifications must leave this switch checked.
        NIMClient.getService(FriendService.class).setMessageNotify("mp_service", false);
        assertTrue(toggle.isCheck());

        ConnectivityManager network = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap is refused with a toast, and both the switch and the IM
        // setting stay as they were.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(toggle);
        assertEquals(info.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(toggle.isCheck());
        assertTrue(NIMClient.getService(FriendService.class).isNeedMessageNotify("mp_notice"));
    }
}
