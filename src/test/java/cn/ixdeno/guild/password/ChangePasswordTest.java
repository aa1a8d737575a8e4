/*
 * Drives a password change from the profile settings. Step one checks the old, new and repeated
 * passwords on the device. Step two, ChangePassword2Fragment, asks for an SMS code, and success
 * sends the user to the login screen. The server judges the old password only when the code is
 * submitted, so a wrong one still reaches step two. Each test first logs MOBILE in through the
 * rule, so its requests carry that TGT.
 */
package cn.ixdeno.guild.password;

import static cn.ixdeno.guild.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity;
import cn.ixdeno.guild.login.LoginActivity;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.personal.ChangePasswordActivity;
import cn.ixdeno.guild.personal.fragment.ChangePassword2Fragment;
import cn.ixdeno.guild.util.PreferenceUtils;

/** Changing the login password: old, new and repeat, then an SMS code, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private static final String MOBILE = "13800000001";

    @Rule
    public ServerRule rule = new ServerRule();

    /** ChangePasswordActivity as the profile settings' password row opens it, once the profile has loaded. */
    private ChangePasswordActivity open() {
        rule.login(MOBILE);
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
        // The password row is clicked only after the profile reply has cached the user's phone in
        // preferences, which is the sign that loading has finished.
        ServerRule.idleUntil(() -> !PreferenceUtils.INSTANCE.getPrefString(profile, "key_cache_user_phone", "").isEmpty());
        profile.findViewById(R.id.password_superTextView).performClick();
        return Screen.next(profile, ChangePasswordActivity.class);
    }

    private static void stepOne(ChangePasswordActivity screen, String old, String password, String again) {
        type(screen, R.id.oldPasswordEditText, old);
        type(screen, R.id.passwordEditText, password);
        type(screen, R.id.passwordAgainEditText, again);
        screen.findViewById(R.id.okButton).performClick();
        // Idling lets the switch to step two, or the refusal toast, take effect before the caller
        // checks.
        ShadowLooper.shadowMainLooper().idle();
    }

    private static boolean onStepTwo(ChangePasswordActivity screen) {
        // Both steps share the activity, so step two is recognised by the fragment in
        // contentFrameLayout.
        return screen.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof ChangePassword2Fragment;
    }

    @Test
    public void smsCodeChangesThePasswordAndOnlyTheNewOneLogsIn() {
        ChangePasswordActivity screen = open();
        stepOne(screen, "abc123", "newpass9", "newpass9");
        screen.findViewById(R.id.countdownTextView).performClick();
        // On step two the image-code key is the verifyCodeKey field of the fragment in
        // contentFrameLayout.
        rule.typeImageCode(screen.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout), "verifyCodeKey");
        // Both the SMS code and the toast are awaited. The toast shows the mobile masked to its
        // first three and last four digits.
        ServerRule.idleUntil(() -> rule.server.lastSmsCode(MOBILE) != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码已发送至138****0001", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.verifyEditText, rule.server.lastSmsCode(MOBILE));
        screen.findViewById(R.id.okButton).performClick();
        ServerRule.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // This toast is shown as the login screen is started.
        assertEquals("密码修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Screen.next(screen, LoginActivity.class);
        type(login, R.id.mobileEditText, MOBILE);
        type(login, R.id.passwordEditText, "abc123");
        login.findViewById(R.id.loginView).performClick();
        // Waits for this exact refusal text, because a toast from the earlier steps is already
        // present.
        ServerRule.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.passwordEditText, "newpass9");
        login.findViewById(R.id.loginView).performClick();
        ServerRule.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessageAndStays() {
        ChangePasswordActivity screen = open();
        // Step one accepts the wrong old password, so a code can be typed on step two. "123456" is
        // no code the server sent, yet its answer is about the old password.
        stepOne(screen, "abc124", "newpass9", "newpass9");
        type(screen, R.id.verifyEditText, "123456");
        screen.findViewById(R.id.okButton).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The TGT still stored shows that the failed change did not log the user out.
        assertFalse(PreferenceUtils.INSTANCE.getPrefString(screen, "key_basic_tgt", "").isEmpty());
    }

    @Test
    public void stepOneNeedsTheOldOneAndAtLeastSixCharactersTwice() {
        ChangePasswordActivity screen = open();
        // Each row holds the old, new and repeated password, then the toast expected. All rows run
        // in order on the same screen, since each leaves it on step one.
        String[][] refused = {
                {"", "newpass9", "newpass9", "请输入旧密码！"},
                {"abc123", "new12", "new12", "请输入6-18位新密码！"},
                {"abc123", "newpass9", "", "请再次输入新密码！"},
                {"abc123", "newpass9", "newpass8", "两次输入密码不一致，请重新输入！"},
        };
        for (String[] entry : refused) {
            stepOne(screen, entry[0], entry[1], entry[2]);
            assertEquals(entry[3], ShadowToast.getTextOfLatestToast());
            // The new password is used as the assertion message, so a failure shows which row
            // moved on.
            assertFalse(entry[1], onStepTwo(screen));
        }
        // Exactly six characters is the shortest new password that moves on to step two.
        stepOne(screen, "abc123", "newpas", "newpas");
        assertTrue(onStepTwo(screen));
    }
}
