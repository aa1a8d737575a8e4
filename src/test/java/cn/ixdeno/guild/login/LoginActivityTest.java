/*
 * Covers the login screen against the rule's server: a password login that opens the main screen
 * with the user's name and ID, a wrong password that only toasts, the rule for enabling the login
 * button, and two buttons that need a chat app Robolectric lacks. open and type are
 * package-visible because the other login tests reuse them.
 */
package cn.ixdeno.guild.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.util.PreferenceUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.netease.nimlib.sdk.NimStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** The login screen, with the storage permissions it asks for already granted. */
    static LoginActivity open() {
        // Granted before the activity is built, so the screen's permission request finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void type(LoginActivity screen, String mobile, String password) {
        Screen.type(screen, R.id.mobileEditText, mobile);
        Screen.type(screen, R.id.passwordEditText, password);
    }

    @Test
    public void passwordLoginOpensMainOnTheMyTabWithTheUsersIdAndName() {
        LoginActivity login = open();
        type(login, "13800000001", "abc123");
        login.findViewById(R.id.loginView).performClick();
        // peek keeps the started intent so that Screen.next can take it below.
        ServerRule.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertTrue(login.isFinishing());
        assertEquals("nim100001", NimStandIn.getAccount());
        MainActivity main = Screen.next(login, MainActivity.class);
        TextView id = main.findViewById(R.id.head_detail_label);
        // The ID label fills in only after the main screen's profile request returns, so the
        // screen is read once its text is non-empty.
        ServerRule.idleUntil(() -> id.getText().length() > 0);
        String shown = Screen.read(main);
        // Screen.read writes the visible texts top to bottom, one per line, so the name must be
        // followed directly by the ID line; the full-width colon is part of the expected text.
        assertTrue(shown, shown.contains("林小雨\nID：100001"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = open();
        type(login, "13800000001", "abc124");
        login.findViewById(R.id.loginView).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty stored TGT shows that the failed login stored nothing.
        assertEquals("", PreferenceUtils.INSTANCE.getPrefString(login, "key_basic_tgt", ""));
    }

    @Test
    public void loginButtonNeedsAMobileAndASixToEighteenCharacterPassword() {
        LoginActivity login = open();
        View button = login.findViewById(R.id.loginView);

        // The button's state follows each setText at once, with no idling. Five characters is too
        // short, six and eighteen are accepted, and an empty mobile disables it again.
        type(login, "13800000001", "12345");
        assertFalse(button.isEnabled());
        type(login, "13800000001", "123456");
        assertTrue(button.isEnabled());
        type(login, "13800000001", "123456789012345678");
        assertTrue(button.isEnabled());
        type(login, "", "123456");
        assertFalse(button.isEnabled());
    }

    @Test
    public void weChatLoginAndTheRegisterDialogSayWeChatIsNotInstalled() {
        LoginActivity login = open();
        login.findViewById(R.id.wxLoginView).performClick();
        // Robolectric's package manager has no such app installed, so the toast appears at once.
        assertEquals("未安装微信应用！", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.registerView).performClick();
        MaterialDialog register = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(register.isShowing());
        register.getActionButton(DialogAction.POSITIVE).performClick();
        // Two toasts in all, one from the direct button and one from the dialog's positive button,
        // and neither starts an activity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("未安装微信应用！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
