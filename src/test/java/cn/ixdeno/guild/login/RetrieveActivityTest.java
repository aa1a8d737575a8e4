/*
 * Covers resetting a forgotten password through the login screen's link: mobile, image code, SMS
 * code and new password, after which only the new password logs in. The logins are checked through
 * GuildRepository directly, with ServerRule.await running the main looper until each observable
 * emits or fails. An unregistered mobile gets the server's message, and the screen stays open.
 */
package cn.ixdeno.guild.login;

import static cn.ixdeno.guild.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.exception.ServerException;
import cn.ixdeno.guild.repository.GuildRepository;

@RunWith(RobolectricTestRunner.class)
public class RetrieveActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** RetrieveActivity as the login screen's "forgot password" link opens it. */
    private static RetrieveActivity open() {
        LoginActivity login = LoginActivityTest.open();
        login.findViewById(R.id.retrieveView).performClick();
        return Screen.next(login, RetrieveActivity.class);
    }

    @Test
    public void smsCodeAndNewPasswordReplaceTheOldPassword() {
        RetrieveActivity retrieve = open();
        type(retrieve, R.id.mobileEditText, "13800000001");
        retrieve.findViewById(R.id.codeTextView).performClick();
        // Here the image-code key lives in the requestId field of the fragment in
        // retrieveFragment, not on the activity.
        rule.typeImageCode(retrieve.getSupportFragmentManager().findFragmentById(R.id.retrieveFragment), "requestId");
        ServerRule.idleUntil(() -> rule.server.lastSmsCode("13800000001") != null);
        type(retrieve, R.id.codeEditText, rule.server.lastSmsCode("13800000001"));
        type(retrieve, R.id.passwordEditText, "fresh99");
        retrieve.findViewById(R.id.nextButton).performClick();
        // The screen finishes itself once the reset succeeds, and only then is the success toast
        // checked.
        ServerRule.idleUntil(retrieve::isFinishing);

        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The first error is a ServerException carrying the server's message for the old password.
        ServerException old = (ServerException) ServerRule.await(
                GuildRepository.INSTANCE.loginByPassword("13800000001", "abc123")).errors().get(0);
        assertEquals("账号或密码错误", old.getMessage());
        ServerRule.await(GuildRepository.INSTANCE.loginByPassword("13800000001", "fresh99")).assertNoErrors();
    }

    @Test
    public void unknownMobileShowsTheServersMessageAndStays() {
        RetrieveActivity retrieve = open();
        type(retrieve, R.id.mobileEditText, "13500000009");
        // Any code will do here, since the server's answer is about the unregistered mobile.
        type(retrieve, R.id.codeEditText, "123456");
        type(retrieve, R.id.passwordEditText, "fresh99");
        retrieve.findViewById(R.id.nextButton).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertFalse(retrieve.isFinishing());
    }
}
