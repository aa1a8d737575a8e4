/*
 * Checks paying an order from inside a web page. Loading the wallet pay URL with an encoded order
 * opens a payment popup that shows the amount and subject. The pay-password keypad submits six
 * digits: a wrong password shows a toast, while the right one closes the popup, loads the page's
 * return URL with the order code and debits the account.
 */
package cn.ixdeno.guild.web;

import static cn.ixdeno.guild.Screen.popup;
import static cn.ixdeno.guild.web.WebPages.navigate;
import static cn.ixdeno.guild.web.WebPages.open;
import static cn.ixdeno.guild.web.WebPages.shadow;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.BaseWebActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.contact.RequestHttpURL;

@RunWith(RobolectricTestRunner.class)
public class InPagePaymentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void payPasswordPaysTheOrderAndThePageLoadsTheReturnUrl() {
        rule.login("13900000002");
        BaseWebActivity page = open("https://cdn.provider.example/union/h5/fee.html", false);

        // The order fields are JSON, URL-encoded and appended to the pay URL.
        navigate(page, RequestHttpURL.WALLET_PAY_URL
                + Uri.encode("{\"code\":\"PO2001\",\"client_id\":\"union-h5\",\"sign\":\"a1b2\",\"timestamp\":\"1700000000\"}"));
        ServerRule.idleUntil(() -> popup() != null);
        View order = popup();
        assertEquals("￥99.00", ((TextView) order.findViewById(R.id.payMoneyTextView)).getText().toString());
        assertEquals("公会年费", ((TextView) order.findViewById(R.id.subjectTextView)).getText().toString());

        order.findViewById(R.id.to_pay_password_textView).performClick();
        // Six digits submit the password; ending in 9 makes it wrong.
        press(order, R.id.recharge_key_1, R.id.recharge_key_2, R.id.recharge_key_3, R.id.recharge_key_4,
                R.id.recharge_key_5, R.id.recharge_key_9);
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());

        // Deleting the last digit and pressing 6 turns the entry into 123456, so the five digits
        // typed before the failure are still held.
        press(order, R.id.recharge_key_delete, R.id.recharge_key_6);
        ServerRule.idleUntil(() -> popup() == null);
        assertEquals("https://cdn.provider.example/union/h5/pay-result.html?code=PO2001", shadow(page).getLastLoadedUrl());
        // 1288.50 less the 99.00 order leaves 1189.50.
        assertEquals("1189.50", rule.server.account("13900000002").get("balance").getAsString());
    }

    /**
     * Clicks the keys one by one, in the given order.
     */
    private static void press(View popup, int... keys) {
        for (int key : keys) {
            popup.findViewById(key).performClick();
        }
    }
}
