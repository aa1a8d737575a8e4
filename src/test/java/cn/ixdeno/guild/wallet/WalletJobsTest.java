/*
 * Runs the wallet jobs of a signed-in member from the screens: recharge, withdraw conditions, a
 * withdrawal with image and SMS codes, record lists and their details, paged and filtered bill
 * records, and the Alipay binding. Each test logs in through ServerRule, opens a screen and moves
 * on with Screen.next. It checks both what the screens show and the account data the server keeps,
 * read back through rule.server. Server calls finish on the main looper, so tests wait with
 * ServerRule.idleUntil. Record and bill lists sit in a pull-to-refresh frame that never goes idle
 * while the clock stands still, so those are waited on with Frames.until.
 */
package cn.ixdeno.guild.wallet;

import static cn.ixdeno.guild.Screen.next;
import static cn.ixdeno.guild.Screen.popup;
import static cn.ixdeno.guild.Screen.text;
import static cn.ixdeno.guild.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.authentication.AuthenticationSubmitActivity;
import cn.ixdeno.guild.personal.AlipayInfoActivity;
import cn.ixdeno.guild.personal.BillRecordActivity;
import cn.ixdeno.guild.personal.ChangeAlipayActivity;
import cn.ixdeno.guild.personal.WalletActivity;
import cn.ixdeno.guild.personal.WalletCashActivity;
import cn.ixdeno.guild.personal.WalletRechargeActivity;
import cn.ixdeno.guild.personal.WalletRecordActivity;
import cn.ixdeno.guild.personal.WalletRecordDetailActivity;
import cn.ixdeno.guild.personal.WithdrawConditionActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Logs in, opens the wallet and waits until the balance text equals the expected formatted
     * value, such as "1,288.50", which also shows the account has loaded.
     */
    static WalletActivity wallet(ServerRule rule, String mobile, String balance) {
        rule.login(mobile);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ServerRule.idleUntil(() -> text(wallet, R.id.moneyTextView).equals(balance));
        return wallet;
    }

    /** The record list of the recharge or the withdraw screen, through its "records" link. */
    static WalletRecordActivity records(Class<? extends Activity> from) {
        // The recharge and the withdraw screen both have a records link with this id, so one
        // helper opens either list.
        Activity screen = Robolectric.buildActivity(from).setup().get();
        screen.findViewById(R.id.recordTextView).performClick();
        return next(screen, WalletRecordActivity.class);
    }

    static ListView list(WalletRecordActivity records) {
        // The sticky-header view wraps an ordinary ListView; item clicks and row children are
        // taken from that inner list.
        return ((StickyListHeadersListView) records.findViewById(R.id.contentListView)).getWrappedList();
    }

    static String toast() {
        // The latest toast's text, or null if none has been shown; tests wait for it to become
        // non-null as a sign that a request has finished.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rechargeEndsUnpaidAndTheOrderStaysUnpaidInTheRecords() {
        WalletActivity wallet = wallet(rule, "13900000002", "1,288.50");
        wallet.findViewById(R.id.toRechargeTextView).performClick();
        WalletRechargeActivity recharge = next(wallet, WalletRechargeActivity.class);
        // The recharge button is enabled only after the screen has loaded, so the test waits for
        // that before choosing an amount and a channel.
        ServerRule.idleUntil(() -> recharge.findViewById(R.id.rechargeButton).isEnabled());
        ((RadioGroup) recharge.findViewById(R.id.amountRadioGroup)).getChildAt(4).performClick();
        ((RadioGroup) recharge.findViewById(R.id.channelRadioGroup)).getChildAt(1).performClick();
        // The fifth amount button and the second channel button chosen above produce the order
        // checked at the end: 200.00 through channel 2.
        recharge.findViewById(R.id.rechargeButton).performClick();
        ServerRule.idleUntil(() -> toast() != null);

        // The payment ends with the "user_cancelled" result shown as a toast, and the order stays
        // unpaid.
        assertEquals("user_cancelled", toast());
        recharge.findViewById(R.id.recordTextView).performClick();
        WalletRecordActivity records = next(recharge, WalletRecordActivity.class);
        // The record list refreshes itself after opening, and Frames.until steps the clock until
        // it settles with the new order shown.
        Frames.until(records, () -> Screen.read(records).contains("+200.00"));
        assertTrue(Screen.read(records), Screen.read(records).startsWith("充值记录\n+200.00\n待支付\n"));
        // Index 4 is where the server keeps the new order in this account's recharge list. Its
        // status 0 matches the unpaid label shown in the records.
        JsonObject order = rule.server.account("13900000002").getAsJsonArray("recharges").get(4).getAsJsonObject();
        assertEquals("200.00 2 0", order.get("amount").getAsString() + " " + order.get("payChannel") + " " + order.get("status"));
    }

    @Test
    public void unmetConditionsRouteToAuthenticationAndBindingAlipayPassesItsRow() {
        // This account starts with a zero balance and, as the screen below shows, neither
        // certification nor an Alipay binding.
        WalletActivity wallet = wallet(rule, "13800000001", "0.00");
        wallet.findViewById(R.id.toCashTextView).performClick();
        // The wallet checks the conditions with the server first, so the next activity is started
        // only after the looper has run.
        ServerRule.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        WithdrawConditionActivity conditions = next(wallet, WithdrawConditionActivity.class);
        // Each condition row shows its title, its state and an operation link.
        assertEquals("提现条件\n实名认证\n未认证\n[link] 去认证\n绑定支付宝\n未绑定\n[link] 去绑定\n", Screen.read(conditions));
        // Binding Alipay before certification is refused with a toast, so the conditions must be
        // met in order.
        operation(conditions, 1).performClick();
        assertEquals("请先完成实名认证！", toast());
        operation(conditions, 0).performClick();
        ServerRule.idleUntil(() -> shadowOf(conditions).peekNextStartedActivity() != null);
        next(conditions, AuthenticationSubmitActivity.class);

        // After the server approves certification, opening the conditions again shows that the
        // wallet re-reads them on each visit.
        rule.server.approveCertification("13800000001");
        wallet.findViewById(R.id.toCashTextView).performClick();
        ServerRule.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        WithdrawConditionActivity again = next(wallet, WithdrawConditionActivity.class);
        operation(again, 1).performClick();
        ChangeAlipayActivity bind = next(again, ChangeAlipayActivity.class);
        type(bind, R.id.contentEditText, "lin@mail.example");
        bind.findViewById(R.id.bindButton).performClick();
        // The bind screen finishes itself once the server accepts the account.
        ServerRule.idleUntil(bind::isFinishing);

        assertEquals("绑定成功", toast());
        assertEquals("已绑定", ((TextView) operation(again, 1)).getText().toString());
        // With both conditions met, the conditions screen finishes and starts the cash screen in
        // its place.
        assertTrue(again.isFinishing());
        next(again, WalletCashActivity.class);
    }

    /** The operation button of the i-th condition row. */
    private static View operation(WithdrawConditionActivity screen, int row) {
        ViewGroup rows = screen.findViewById(R.id.conditionLayout);
        // The condition rows are the odd children of the layout, so row i is child 2i+1; for
        // example row 1 is child 3.
        return rows.getChildAt(row * 2 + 1).findViewById(R.id.operationTextView);
    }

    @Test
    public void withdrawWithImageAndSmsCodeLowersTheBalanceAndIsRecorded() {
        WalletActivity wallet = wallet(rule, "13900000002", "1,288.50");
        wallet.findViewById(R.id.toCashTextView).performClick();
        ServerRule.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        WalletCashActivity cash = next(wallet, WalletCashActivity.class);
        type(cash, R.id.amountEditText, "100");
        // Asking for the SMS code first asks for an image code, which rule.typeImageCode answers.
        cash.findViewById(R.id.countdownTextView).performClick();
        rule.typeImageCode(cash, "verifyCodeKey");
        ServerRule.idleUntil(() -> toast() != null);
        // The toast shows the masked number the code was sent to.
        assertEquals("验证码已发送至139****0002", toast());
        // The code is read from what the server generated for this number, so the test need not
        // know it in advance.
        type(cash, R.id.smsEditText, rule.server.lastSmsCode("13900000002"));
        cash.findViewById(R.id.cashButton).performClick();
        ServerRule.idleUntil(cash::isFinishing);

        assertEquals("提现申请已提交", toast());
        // The server's balance drops by exactly the amount, 1288.50 minus 100 giving 1188.50,
        // stored without the thousands separator the wallet screen shows.
        assertEquals("1188.50", rule.server.account("13900000002").get("balance").getAsString());
        cash.findViewById(R.id.recordTextView).performClick();
        WalletRecordActivity records = next(cash, WalletRecordActivity.class);
        Frames.until(records, () -> Screen.read(records).contains("审核中"));
        assertTrue(Screen.read(records), Screen.read(records).startsWith("提现记录\n100.00\n审核中\n"));
    }

    @Test
    public void recordDetailsShowTheirTimeAndAnUnpaidRechargeIsPaidFromItsDetail() {
        rule.login("13900000002");
        // Opened from the recharge screen, the list shows recharges, and its first row is an
        // unpaid order.
        WalletRecordActivity records = records(WalletRechargeActivity.class);
        Frames.until(records, () -> Screen.read(records).contains("待支付"));
        click(records, 0);
        WalletRecordDetailActivity detail = next(records, WalletRecordDetailActivity.class);
        assertEquals("待支付 R503 50.00", text(detail, R.id.stateTextView) + " " + text(detail, R.id.numberTextView) + " " + text(detail, R.id.amountTextView));
        // The detail's time text must equal the date shown in the list row, so both must be
        // formatted the same way.
        assertEquals(text(detail, R.id.timeTextView), rowDate(records, 0));
        detail.findViewById(R.id.payButton).performClick();
        ServerRule.idleUntil(() -> toast() != null);
        assertEquals("user_cancelled", toast());
        // Index 2 in the server's recharge list is the order opened here; after the cancelled
        // payment its status is still 0.
        assertEquals(0, rule.server.account("13900000002").getAsJsonArray("recharges").get(2).getAsJsonObject().get("status").getAsInt());

        // The same helper on the withdraw screen gives the withdraw list, whose first entry has
        // already arrived in the account.
        WalletRecordActivity withdrawList = records(WalletCashActivity.class);
        Frames.until(withdrawList, () -> Screen.read(withdrawList).contains("已到账"));
        click(withdrawList, 0);
        WalletRecordDetailActivity withdraw = next(withdrawList, WalletRecordDetailActivity.class);
        assertEquals("已到账 W601 " + rowDate(withdrawList, 0), text(withdraw, R.id.stateTextView) + " " + text(withdraw, R.id.numberTextView) + " " + text(withdraw, R.id.timeTextView));
    }

    private static void click(WalletRecordActivity records, int position) {
        // performItemClick on the inner list calls the screen's item listener as a tap on that
        // position would.
        list(records).performItemClick(null, position, position);
    }

    private static String rowDate(WalletRecordActivity records, int position) {
        // getChildAt counts the rows on screen, so a position matches a child only while the list
        // sits at its top, as it does after Frames.until.
        return ((TextView) list(records).getChildAt(position).findViewById(R.id.dateTextView)).getText().toString();
    }

    /** The bill records of 13900000002, opened from the wallet, with their first page of ten. */
    private static BillRecordActivity bills(ServerRule rule) {
        WalletActivity wallet = wallet(rule, "13900000002", "1,288.50");
        wallet.findViewById(R.id.rightItemTextView).performClick();
        BillRecordActivity bills = next(wallet, BillRecordActivity.class);
        RecyclerView list = bills.findViewById(R.id.contentRecyclerView);
        // Waiting on the adapter count rather than the screen text tells when the first page of
        // ten has arrived.
        Frames.until(bills, () -> list.getAdapter().getItemCount() == 10);
        return bills;
    }

    @Test
    public void billRecordsPageByTenAndTheFilterNarrowsThem() {
        BillRecordActivity bills = bills(rule);
        RecyclerView list = bills.findViewById(R.id.contentRecyclerView);
        // Scrolling to the last row of the first page asks for the next one, which brings the four
        // remaining bills for fourteen in all.
        list.scrollToPosition(9);
        Frames.until(bills, () -> list.getAdapter().getItemCount() == 14);

        bills.findViewById(R.id.toolbar_right_textView).performClick();
        ServerRule.idleUntil(() -> popup() != null);
        ViewGroup directions = popup().findViewById(R.id.directionTagFlowLayout);
        // The third direction tag is picked here and the second month tag below. The month's label
        // is read from the tag so the condition text can be checked whatever the current date.
        directions.getChildAt(2).performClick();
        ViewGroup months = popup().findViewById(R.id.timeTagFlowLayout);
        months.getChildAt(1).performClick();
        String month = ((TextView) ((ViewGroup) months.getChildAt(1)).getChildAt(0)).getText().toString();
        // The filter applies only on confirm. The list reloads, and the condition text joins the
        // direction and the month with "·".
        popup().findViewById(R.id.confirmButton).performClick();
        Frames.until(bills, () -> list.getAdapter().getItemCount() < 14);

        assertEquals("支出·" + month, text(bills, R.id.conditionTextView));
        // Only one bill matches the chosen direction and month.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Screen.read(bills), Screen.read(bills).contains("公会年费\n"));
    }

    @Test
    public void aFilterLeftUnconfirmedIsNotUsedByTheNextPage() {
        BillRecordActivity bills = bills(rule);
        RecyclerView list = bills.findViewById(R.id.contentRecyclerView);
        bills.findViewById(R.id.toolbar_right_textView).performClick();
        ServerRule.idleUntil(() -> popup() != null);
        ((ViewGroup) popup().findViewById(R.id.directionTagFlowLayout)).getChildAt(2).performClick();
        // Clicking the popup's root instead of confirm leaves the picked direction unconfirmed.
        popup().performClick();
        list.scrollToPosition(9);
        Frames.until(bills, () -> list.getAdapter().getItemCount() == 14);
        // The next page still loads without a filter, and the condition text keeps its unfiltered
        // value.
        assertEquals("全部", text(bills, R.id.conditionTextView));
    }

    @Test
    public void alipayInfoShowsTheBindingAndAChangeIsSavedAndShown() {
        rule.login("13900000002");
        ActivityController<AlipayInfoActivity> screen = Robolectric.buildActivity(AlipayInfoActivity.class).setup();
        AlipayInfoActivity info = screen.get();
        ServerRule.idleUntil(() -> info.findViewById(R.id.changeButton).isEnabled());
        assertTrue(Screen.read(info), Screen.read(info).contains("13900000002"));
        info.findViewById(R.id.changeButton).performClick();
        ChangeAlipayActivity change = next(info, ChangeAlipayActivity.class);
        // The account is typed with spaces around it, and the checks below expect it saved and
        // shown without them.
        type(change, R.id.contentEditText, " chen@mail.example ");
        change.findViewById(R.id.bindButton).performClick();
        ServerRule.idleUntil(change::isFinishing);

        assertEquals("更换成功", toast());
        // Pausing and resuming the info screen makes it load the binding again, which is how the
        // new account reaches the screen.
        screen.pause().resume();
        ServerRule.idleUntil(() -> Screen.read(info).contains("chen@mail.example"));
        assertEquals("chen@mail.example", rule.server.account("13900000002").getAsJsonObject("alipay").get("account").getAsString());
    }
}
