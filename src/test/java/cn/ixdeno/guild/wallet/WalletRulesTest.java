/*
 * Robolectric tests of wallet rules, run against the server that ServerRule provides and logs
 * users into. They cover paging of records, the text each record row shows, grouping of rows under
 * month headers, the cached balance shown when the server refuses a request, and the withdrawal
 * amount checks. Each test drives real activities and reads back views, toasts and dialogs. The
 * helpers below wait for loaded rows, detect the login-expired dialog, simulate a drag to the end
 * of the list and collect one TextView from every row.
 */
package cn.ixdeno.guild.wallet;

import static cn.ixdeno.guild.Screen.next;
import static cn.ixdeno.guild.Screen.text;
import static cn.ixdeno.guild.Screen.type;
import static cn.ixdeno.guild.wallet.WalletJobsTest.list;
import static cn.ixdeno.guild.wallet.WalletJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.personal.WalletActivity;
import cn.ixdeno.guild.personal.WalletCashActivity;
import cn.ixdeno.guild.personal.WalletRechargeActivity;
import cn.ixdeno.guild.personal.WalletRecordActivity;
import cn.ixdeno.guild.personal.adapter.WalletRecordAdapter;
import cn.ixdeno.guild.protocol.RecordProtocol;
import cn.ixdeno.guild.repository.WalletRepository;
import cn.ixdeno.guild.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Opens the records screen from the given activity, then advances frames until the list holds
     * at least one row, so callers see a loaded first page rather than an empty list.
     */
    private static WalletRecordActivity records(Class<? extends Activity> from) {
        WalletRecordActivity records = WalletJobsTest.records(from);
        Frames.until(records, () -> list(records).getCount() > 0);
        return records;
    }

    /** The login-expired dialog is up. */
    private static boolean expired() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns null when no alert has been shown in the test, hence the
        // null check; a dismissed dialog, or one with another title, does not count.
        return dialog != null && dialog.isShowing() && "登录状态过期".equals(shadowOf(dialog).getTitle().toString());
    }

    /** The user drags the list up to its end and lets go. */
    private static void dragToEnd(WalletRecordActivity records) {
        View decor = records.getWindow().getDecorView();
        int[] at = new int[2];
        list(records).getLocationInWindow(at);
        // Starts at the horizontal centre of the list, 5 px above its bottom edge, in window
        // coordinates so the events can be sent through the decor view.
        float x = at[0] + list(records).getWidth() / 2f;
        float y = at[1] + list(records).getHeight() - 5;
        long downTime = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 50 ms apart, each 100 px higher than the one before: with the list at y 0
        // and 800 px tall, the finger goes from 795 to -1205, well past the top, so the list is
        // pulled up to its end.
        for (int i = 1; i <= 20; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        }
        // The release comes 3000 ms after the press, at the height of the last move.
        decor.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 3000, MotionEvent.ACTION_UP, x, y - 2000, 0));
    }

    private static List<String> column(WalletRecordActivity records, int id) {
        List<String> texts = new ArrayList<>();
        ListView list = list(records);
        // Builds a fresh row view for every position by passing no view to reuse, so rows off
        // screen are read as well; the id must name a TextView in each row.
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void recordsPageByTenOnScrollAndAFailedPageIsAskedForAgain() {
        // The account already has four recharge records; eight more of 10 each make twelve, ten on
        // the first page and two on the second.
        String tgt = rule.login("13900000002");
        for (int i = 0; i < 8; i++) {
            ServerRule.await(WalletRepository.INSTANCE.recharge(10, 1)).assertNoErrors();
        }
        WalletRecordActivity records = records(WalletRechargeActivity.class);
        assertEquals(10, list(records).getCount());

        // With the ticket invalid, loading the next page must fail with the expired dialog and
        // leave the ten loaded rows in place.
        rule.server.invalidateTgt(tgt);
        dragToEnd(records);
        Frames.until(records, () -> expired());
        assertEquals(10, list(records).getCount());

        // After a fresh login the same page is asked for again and adds exactly the two missing
        // rows.
        rule.login("13900000002");
        dragToEnd(records);
        Frames.until(records, () -> list(records).getCount() == 12);
        // A third drag past the end, then one more frame, must add nothing: the assertion below
        // still expects exactly twelve rows, the eight new ones first and the older four last.
        dragToEnd(records);
        Frames.until(records, () -> true);
        assertEquals(Arrays.asList("+10.00", "+10.00", "+10.00", "+10.00", "+10.00", "+10.00", "+10.00", "+10.00",
                "+50.00", "+500.00", "+100.00", "+30.00"), column(records, R.id.amountTextView));
    }

    @Test
    public void recordRowsShowTheirStatusTextAndTheSubTagOfTheirType() {
        rule.login("13900000002");
        WalletRecordActivity recharges = records(WalletRechargeActivity.class);
        // Each recharge row shows its status; only the completed ones carry a paid-amount sub tag,
        // while the pending and closed ones show an empty one.
        assertEquals(Arrays.asList("待支付", "已完成", "已完成", "已关闭"), column(recharges, R.id.statusTextView));
        assertEquals(Arrays.asList("", "实付：500.00", "实付：100.00", ""), column(recharges, R.id.subTagTextView));

        WalletRecordActivity withdrawals = records(WalletCashActivity.class);
        // Withdrawal rows show the fee as their sub tag in every status, the rejected one
        // included.
        assertEquals(Arrays.asList("已到账", "已到账", "已拒绝"), column(withdrawals, R.id.statusTextView));
        assertEquals(Arrays.asList("手续费：1.80", "手续费：0.60", "手续费：0.06"), column(withdrawals, R.id.subTagTextView));
    }

    @Test
    public void recordsAreGroupedByCalendarMonth() {
        Calendar now = Calendar.getInstance();
        Calendar otherMonth = (Calendar) now.clone();
        // The day is set to 1 before the month, so that a date such as the 31st does not roll over
        // into the following month when the target month is shorter.
        otherMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Six months ahead modulo 12 is never the current month and stays in the current year, so
        // its header is just the month: from August, index 7, this gives index 1, February, shown
        // as 2月.
        otherMonth.set(Calendar.MONTH, (now.get(Calendar.MONTH) + 6) % 12);
        Calendar lastYear = (Calendar) now.clone();
        // The same month one year back: its header must carry the year, and its group id must
        // differ from this month's.
        lastYear.add(Calendar.YEAR, -1);
        // December of last year and January of this year are adjacent months across a year
        // boundary; their header ids must differ by exactly 1.
        Calendar december = (Calendar) lastYear.clone();
        december.set(Calendar.MONTH, Calendar.DECEMBER);
        Calendar january = (Calendar) now.clone();
        january.set(Calendar.MONTH, Calendar.JANUARY);
        january.set(Calendar.DAY_OF_MONTH, 1);
        List<RecordProtocol> data = new ArrayList<>();
        for (Calendar time : Arrays.asList(now, otherMonth, lastYear, december, january)) {
            // Only withdrawTime is set, because the adapter is built for withdrawal records and
            // groups them by that time.
            data.add(new Gson().fromJson("{\"withdrawTime\":" + time.getTimeInMillis() + "}", RecordProtocol.class));
        }
        WalletRecordAdapter adapter = new WalletRecordAdapter(data, WalletRecordActivity.RECORD_TYPE_WITHDRAW);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Header positions follow the order of data: 0 now, 1 otherMonth, 2 lastYear, 3 december,
        // 4 january.
        assertEquals("本月", ((TextView) adapter.getHeaderView(0, null, parent)).getText().toString());
        assertEquals((otherMonth.get(Calendar.MONTH) + 1) + "月", ((TextView) adapter.getHeaderView(1, null, parent)).getText().toString());
        assertEquals(lastYear.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) adapter.getHeaderView(2, null, parent)).getText().toString());
        assertTrue(adapter.getHeaderId(0) != adapter.getHeaderId(2));
        assertEquals(1, adapter.getHeaderId(4) - adapter.getHeaderId(3));
    }

    @Test
    public void theCachedBalanceShowsWhileTheServerRefuses() {
        // A cached balance of 66.5 is stored first, and the ticket is invalidated right after
        // login, so the wallet's own request is refused.
        PreferenceUtils.INSTANCE.setPrefString(RuntimeEnvironment.getApplication(), "key_cache_account_balance", "{\"available\":\"66.5\"}");
        rule.server.invalidateTgt(rule.login("13900000002"));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Waiting for the expired dialog ensures the refused request has finished before the
        // balance is read; what shows is the cached value with two decimals.
        ServerRule.idleUntil(() -> expired());

        assertEquals("66.50", text(wallet, R.id.moneyTextView));
    }

    @Test
    public void withdrawAmountsOutsideTheLimitsOrOverTheBalanceAreRefused() {
        // The wallet opens with a balance of 1,288.50 shown.
        WalletActivity wallet = WalletJobsTest.wallet(rule, "13900000002", "1,288.50");
        wallet.findViewById(R.id.toCashTextView).performClick();
        ServerRule.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        WalletCashActivity cash = next(wallet, WalletCashActivity.class);
        // The limits come from the server, so the amount checks wait until the limit text is
        // filled.
        ServerRule.idleUntil(() -> text(cash, R.id.limitTextView).length() > 0);
        type(cash, R.id.amountEditText, "5");
        // Below the 10.00 minimum the click only shows the toast with both limits, and no
        // MaterialDialog opens.
        cash.findViewById(R.id.countdownTextView).performClick();
        assertEquals("单笔提现金额须在 10.00 - 5000.00 元之间！", toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // 2000 lies within the limits but over the 1288.50 balance, so it passes the local check
        // and reaches the image code; the server then refuses it, sends no SMS code and leaves the
        // stored balance, kept without a grouping comma, unchanged.
        type(cash, R.id.amountEditText, "2000");
        cash.findViewById(R.id.countdownTextView).performClick();
        rule.typeImageCode(cash, "verifyCodeKey");
        ServerRule.idleUntil(() -> "提现金额超过可用余额".equals(toast()));
        assertNull(rule.server.lastSmsCode("13900000002"));
        assertEquals("1288.50", rule.server.account("13900000002").get("balance").getAsString());
    }
}
