/*
 * Drives the mobile-binding screen the way a third-party sign-in reaches it: started with a union
 * id, an open id and an access token, then given a mobile, an image code, the SMS code and a
 * password. On success the server holds an account with that union id and password, and the IM
 * login uses the account's nimAccId. A wrong SMS code leaves the screen open and creates no
 * account.
 */
package cn.ixdeno.guild.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.main.activity.MainActivity;
import com.netease.nimlib.sdk.NimStandIn;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** The screen as BindMobileActivity.start(context, unionId, openId, accessToken) opens it after a WeChat sign-in. */
    private static BindMobileActivity open() {
        // A bare host activity is needed because Companion.start only starts an intent;
        // Screen.next then builds the binding screen from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BindMobileActivity.Companion.start(host, "union-77", "open-77", "token-77");
        return Screen.next(host, BindMobileActivity.class);
    }

    /** Fields as the screen shows them: mobile, SMS code, login password. */
    private static void type(BindMobileActivity bind, String sms, String password) {
        Screen.type(bind, R.id.passwordEditText, sms);
        Screen.type(bind, R.id.verifyEditText, password);
    }

    @Test
    public void imageCodeThenSmsThenCodeAndPasswordBindTheMobileAndOpenMain() {
        BindMobileActivity bind = open();
        Screen.type(bind, R.id.mobileEditText, "13500000005");
        // The countdown view asks for an image code first. typeImageCode waits until the server
        // knows the code for the key held in the activity's verifyCodeKey field, then fills the
        // dialog with it.
        bind.findViewById(R.id.countdownTextView).performClick();
        rule.typeImageCode(bind, "verifyCodeKey");
        ServerRule.idleUntil(() -> rule.server.lastSmsCode("13500000005") != null);
        type(bind, rule.server.lastSmsCode("13500000005"), "newpass1");
        bind.findViewById(R.id.okButton).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can still take it.
        ServerRule.idleUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);

        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        JsonObject account = rule.server.account("13500000005");
        assertEquals("union-77", account.get("unionId").getAsString());
        assertEquals("newpass1", account.get("password").getAsString());
        assertEquals(account.get("nimAccId").getAsString(), NimStandIn.getAccount());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndStays() {
        BindMobileActivity bind = open();
        Screen.type(bind, R.id.mobileEditText, "13500000005");
        // No image or SMS request is made here, so "000000" matches no code the server has sent.
        type(bind, "000000", "newpass1");
        bind.findViewById(R.id.okButton).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // A null account shows that the server created nothing for this mobile.
        assertNull(rule.server.account("13500000005"));
    }
}
