/*
 * Each test drives the pay-password screens with the shared keypad helper against the server
 * reached through ServerRule. It then checks the toasts, tip text and finishing state each flow
 * leaves behind. Every test logs a seeded account in first, so which screen the wallet row opens
 * and which password the server accepts depend on that login. Replies come back asynchronously, so
 * assertions wait with ServerRule.idleUntil. The payment helper checks independently whether a
 * change or reset reached the server or left the old password in place.
 */
package cn.ixdeno.guild.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.personal.PayPasswordChangeActivity;
import cn.ixdeno.guild.personal.PayPasswordInitActivity;
import cn.ixdeno.guild.personal.PayPasswordManagerActivity;
import cn.ixdeno.guild.personal.PayPasswordRetrieveActivity;
import cn.ixdeno.guild.personal.WalletActivity;
import cn.ixdeno.guild.repository.WalletRepository;
import io.reactivex.observers.TestObserver;

/** The pay password: set the first one, change it, retrieve it by SMS; in-page payment then takes only the current one. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
    /**
     * Account seeded with a pay password: the change test's second attempt and the last test's
     * payment both succeed with 123456.
     */
    private static final String PAYER = "13900000002";

    /**
     * JUnit applies the rule around each test; tests reach its server through rule.server and log
     * in through rule.login.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /** The wallet row of the My tab: the pay-password init screen while none is set, else the wallet. */
    private static Intent openWallet() {
        // Taps the real My-tab row so the returned intent carries whatever extras the app itself
        // puts on the start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.walletTextView).performClick();
        // Which screen starts depends on a server reply, so this waits until some start is
        // recorded rather than idling once.
        ServerRule.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the recorded start, so a second call to this helper in
        // one test sees only the new one.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T manager(Class<T> row, int rowId) {
        // The manager screen is built fresh on each call; Screen.next returns the screen that
        // tapping the given row started, as the requested class.
        PayPasswordManagerActivity manager = Robolectric.buildActivity(PayPasswordManagerActivity.class).setup().get();
        manager.findViewById(rowId).performClick();
        return Screen.next(manager, row);
    }

    private static String tips(android.app.Activity screen) {
        return Screen.text(screen, R.id.tipsTextView);
    }

    /** Pays seeded order PO2001 (99.00) the way the web page's pay popup does. */
    private static TestObserver<?> pay(String password) {
        // Same parameters as the web page's pay popup; a wrong password surfaces as the observer's
        // first error, which callers read for its message.
        Map<String, String> params = new HashMap<>();
        params.put("code", "PO2001");
        params.put("client_id", "union-h5");
        params.put("password", password);
        return ServerRule.await(WalletRepository.INSTANCE.payOrder(params));
    }

    @Test
    public void newUserSetsSixDigitsTwiceAndTheWalletOpens() {
        rule.login("13800000001");
        // Passing openWallet's intent proves the wallet row led here while no pay password exists,
        // and gives the screen the same extras.
        PayPasswordInitActivity init = Robolectric.buildActivity(PayPasswordInitActivity.class, openWallet()).setup().get();
        Keys.press(init, "135790");
        assertEquals("请再次填写支付密码以确认", tips(init));
        // Mismatch case: the second entry differs in its last digit, so the screen shows a toast
        // and stays open.
        Keys.press(init, "135799");
        assertEquals("两次输入密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(init.isFinishing());

        // Delete removes the trailing 9 and 0 replaces it, giving 135790, which now equals the
        // first entry, so the screen saves and finishes.
        Keys.press(init, "x0");
        ServerRule.idleUntil(init::isFinishing);
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        // Success starts the wallet itself; the second openWallet call then shows the server now
        // reports a password, so the row skips the init screen.
        assertEquals(WalletActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WalletActivity.class.getName(), openWallet().getComponent().getClassName());
    }

    @Test
    public void changeChecksTheOldOneAndPaymentThenTakesOnlyTheNewOne() {
        rule.login(PAYER);
        PayPasswordChangeActivity change = manager(PayPasswordChangeActivity.class, R.id.change_superTextView);
        // Wrong old password: the check is server-side, so the test waits for the toast, and the
        // tip stays on the verify step.
        Keys.press(change, "123450");
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入支付密码，以验证身份", tips(change));

        // Deleting the 0 and typing 6 makes 123456, the seeded password, so the screen moves on to
        // the new-password tip.
        Keys.press(change, "x6");
        ServerRule.idleUntil(() -> tips(change).equals("请设置支付密码，用于支付验证"));
        // Twelve keys in one go: the first six set the new password and the last six confirm it.
        Keys.press(change, "654321654321");
        ServerRule.idleUntil(change::isFinishing);
        assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());

        // After the change the old password is refused by payment and only the new one pays.
        assertEquals("支付密码错误", pay("123456").errors().get(0).getMessage());
        pay("654321").assertNoErrors();
    }

    @Test
    public void retrieveBySmsCodeSetsANewOneThatPaymentTakes() {
        rule.login(PAYER);
        PayPasswordRetrieveActivity retrieve = manager(PayPasswordRetrieveActivity.class, R.id.retrieve_superTextView);
        // Requests the SMS code; rule.typeImageCode then answers the image-code check the screen's
        // content fragment shows.
        retrieve.findViewById(R.id.countdownTextView).performClick();
        rule.typeImageCode(retrieve.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout), "verifyCodeKey");
        // Waits for both the server's recorded code and the toast, since either can arrive first.
        ServerRule.idleUntil(() -> rule.server.lastSmsCode(PAYER) != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码已发送至139****0002", ShadowToast.getTextOfLatestToast());

        // The code the server recorded, then 777777 typed twice as new password and confirmation,
        // in one key sequence.
        Keys.press(retrieve, rule.server.lastSmsCode(PAYER) + "777777777777");
        ServerRule.idleUntil(retrieve::isFinishing);
        assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast());
        pay("777777").assertNoErrors();
    }

    @Test
    public void keypadFillsTheBoxesInOrderAndDeleteClearsTheLastDigit() {
        rule.login("13800000001");
        // Built without an intent: only the keypad and boxes are exercised here, not how the
        // screen was reached.
        PayPasswordInitActivity init = Robolectric.buildActivity(PayPasswordInitActivity.class).setup().get();
        Keys.press(init, "908");
        assertEquals("908___", Keys.boxes(init));
        Keys.press(init, "x");
        assertEquals("90____", Keys.boxes(init));
        // Three deletes with only one digit left: the extra presses on empty boxes leave them
        // empty.
        Keys.press(init, "xxx");
        assertEquals("______", Keys.boxes(init));
        // Five digits keep the first-entry tip; the sixth completes the entry, switches to the
        // confirm tip and clears the boxes.
        Keys.press(init, "12345");
        assertEquals("请设置支付密码，用于支付验证", tips(init));
        Keys.press(init, "6");
        assertEquals("请再次填写支付密码以确认", tips(init));
        assertEquals("______", Keys.boxes(init));
    }

    @Test
    public void changeAndRetrieveRefuseAnUnequalSecondEntryAndSendNothing() {
        rule.login(PAYER);
        PayPasswordChangeActivity change = manager(PayPasswordChangeActivity.class, R.id.change_superTextView);
        // The seeded old password passes verification, so the wait ends on the new-password tip.
        Keys.press(change, "123456");
        ServerRule.idleUntil(() -> tips(change).equals("请设置支付密码，用于支付验证"));
        Keys.press(change, "111111222222");
        assertEquals("两次输入密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        PayPasswordRetrieveActivity retrieve = manager(PayPasswordRetrieveActivity.class, R.id.retrieve_superTextView);
        // For retrieval the first six keys fill the code step, then an unequal pair follows; the
        // mismatch is refused on the screen.
        Keys.press(retrieve, "000000" + "111111" + "222222");
        assertEquals("两次输入密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(retrieve.isFinishing());

        // The seeded password still pays, proving neither refused entry changed it on the server.
        pay("123456").assertNoErrors();
    }
}
