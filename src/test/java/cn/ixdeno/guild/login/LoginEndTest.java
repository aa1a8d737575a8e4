/*
 * Follows three ways a login ends, plus one rule of the header interceptor. An invalidated TGT
 * makes the next request raise an expiry dialog that leads to login. Logging out in settings
 * clears the IM account, the app's account and the stored TGT. An IM kick-out finishes the main
 * screen and leaves a notice on the login screen, where the password logs in again. The last test
 * runs HeaderInterceptor inside a plain OkHttp client whose final interceptor answers every
 * request, so no network is used.
 */
package cn.ixdeno.guild.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.ixdeno.guild.AppUtils;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.main.activity.SettingsNewActivity;
import cn.ixdeno.guild.retrofit.http.HeaderInterceptor;
import cn.ixdeno.guild.util.PreferenceUtils;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.auth.ClientType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The login ends: the server forgets the TGT, the user logs out, or another device kicks the IM account out. */
@RunWith(RobolectricTestRunner.class)
public class LoginEndTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void forgottenTicketShowsLoginInvalidDialogWhoseConfirmOpensLogin() {
        String tgt = rule.login("13900000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ticket is invalidated after the main screen is up, so the wallet click is the
        // request that meets it.
        rule.server.invalidateTgt(tgt);
        main.findViewById(R.id.walletTextView).performClick();
        // ProgressDialog is also an AlertDialog, so the loading dialog is skipped and only the
        // expiry dialog ends the wait.
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录状态过期", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the work the positive button posts to the main looper runs before the
        // started activity is checked.
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceUtils.INSTANCE.getPrefString(main, "key_basic_tgt", ""));
    }

    @Test
    public void logOutInSettingsEndsTheImLoginAndOpensLogin() {
        rule.login("13900000002");
        // The account is set in both places these assertions read, so logging out has something to
        // clear in each.
        NimStandIn.setAccount("nim100002");
        AppUtils.setAccount("nim100002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settingsTextView).performClick();
        SettingsNewActivity settings = Screen.next(main, SettingsNewActivity.class);
        settings.findViewById(R.id.logoutButton).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(NimStandIn.getAccount());
        assertNull(AppUtils.getAccount());
        assertEquals("", PreferenceUtils.INSTANCE.getPrefString(settings, "key_basic_tgt", ""));
    }

    @Test
    public void kickOutShowsTheNoticeOnTheLoginScreenWhereThePasswordLogsInAgain() {
        rule.login("13900000002");
        NimStandIn.setAccount("nim100002");
        AppUtils.setAccount("nim100002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the profile's ID on screen lets the main screen's startup requests finish
        // before the kick-out arrives.
        ServerRule.idleUntil(() -> Screen.read(main).contains("ID：100002"));
        // kickOut reports the IM account as logged in from another client, here a Windows one. Its
        // effects are checked right after, with no idling.
        NimStandIn.kickOut(ClientType.Windows);

        assertTrue(main.isFinishing());
        assertNull(NimStandIn.getAccount());
        assertEquals("", PreferenceUtils.INSTANCE.getPrefString(main, "key_basic_tgt", ""));
        // The login screen asks for these permissions when it is created, so they are granted
        // before Screen.next builds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Screen.next(main, LoginActivity.class);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下线通知", shadowOf(notice).getTitle());
        assertTrue(notice.isShowing());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "pass888" is the password the rule's server holds for this mobile, so the same account
        // logs in and gets "nim100002" back.
        LoginActivityTest.type(login, "13900000002", "pass888");
        login.findViewById(R.id.loginView).performClick();
        ServerRule.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Screen.next(login, MainActivity.class);
        assertEquals("nim100002", NimStandIn.getAccount());
    }

    /** A server that refuses even the fresh ST: one refresh and one retry, whose answer goes back. */
    @Test
    public void stRefusedAgainAfterItsRefreshIsRetriedOnceAndItsAnswerReturned() throws Exception {
        rule.login("13900000002");
        // A one-element array lets the lambda count. Each ticket reply is numbered by
        // pre-increment, so the first is "ST-1".
        int[] tickets = {0};
        // Application interceptors run in the order they are added, so HeaderInterceptor sees
        // whatever the second one returns: "ST-n" for paths under /m1/tickets/ and the code 023
        // body for everything else.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor())
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(null, chain.request().url().encodedPath()
                                .startsWith("/m1/tickets/") ? "ST-" + ++tickets[0] : "{\"code\":\"023\"}")).build())
                .build();
        Response reply = client.newCall(new Request.Builder().url("https://api.example/api/v1/user/info")
                .header("user-check", "true").build()).execute();

        // The retried request's body comes back as it is. The count of 1 shows the tickets path
        // was reached once over the whole call, so the repeated 023 led to no further ticket
        // request.
        assertEquals("{\"code\":\"023\"}", reply.body().string());
        assertEquals(1, tickets[0]);
    }
}
