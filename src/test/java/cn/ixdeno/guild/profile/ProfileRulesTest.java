/*
 * Checks two rules behind the profile screens, using the server in ServerRule and a Steps instance
 * whose screens are closed after each test. The first is which screen the authentication row
 * starts and how the Alipay row responds: the review state decides before the level does, and the
 * Alipay row needs level 4. The second is how the region screens close: a final pick closes all
 * three and saves, while going back closes only the current one and saves nothing. Server-side
 * effects are read from the account record the server holds.
 */
package cn.ixdeno.guild.profile;

import static cn.ixdeno.guild.Screen.tap;
import static cn.ixdeno.guild.profile.Steps.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.authentication.AuthenticationRefuseActivity;
import cn.ixdeno.guild.authentication.AuthenticationSubmitActivity;
import cn.ixdeno.guild.authentication.AuthenticationSuccessActivity;
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity;
import cn.ixdeno.guild.personal.AlipayInfoActivity;
import cn.ixdeno.guild.personal.RegionSelect2Activity;
import cn.ixdeno.guild.personal.RegionSelect3Activity;
import cn.ixdeno.guild.personal.RegionSelectActivity;
import com.allen.library.SuperTextView;

/** The rules under the profile jobs: where the authentication row leads, and how the region screens close. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Steps steps = new Steps();

    @After
    public void closeScreens() {
        steps.closeAll();
    }

    @Test
    public void authenticationRowFollowsTheReviewStateBeforeTheLevel() {
        // This account is verified at level 4, so the row reads 已认证 and opens the success screen,
        // and the Alipay row opens its info.
        ActivityController<UserProfileSettingActivity> verified = steps.profile(rule, "13900000002", "陈大山");
        assertEquals(AuthenticationSuccessActivity.class.getName(), authenticationRow(verified.get(), "已认证"));
        verified.get().findViewById(R.id.alipayBindView).performClick();
        assertEquals(AlipayInfoActivity.class.getName(), shadowOf(verified.get()).getNextStartedActivity().getComponent().getClassName());

        // a refusal shows even at level 4, with its reason
        rule.server.refuseCertification("13900000002", "证件已过期");
        verified.pause().resume();
        ServerRule.idleUntil(() -> "已拒绝".equals(authentication(verified.get()).getRightString()));
        verified.get().findViewById(R.id.authentication_superTextView).performClick();
        Intent refused = shadowOf(verified.get()).getNextStartedActivity();
        assertEquals(AuthenticationRefuseActivity.class.getName(), refused.getComponent().getClassName());
        // The refusal reason reaches the refusal screen as the params_reject extra.
        assertEquals("证件已过期", refused.getStringExtra("params_reject"));

        // below level 4 the Alipay row sends the user to authenticate first
        ActivityController<UserProfileSettingActivity> fresh = steps.profile(rule, "13800000001", "林小雨");
        assertEquals(AuthenticationSubmitActivity.class.getName(), authenticationRow(fresh.get(), "未认证"));
        fresh.get().findViewById(R.id.alipayBindView).performClick();
        assertEquals("请先完成实名认证！", ShadowToast.getTextOfLatestToast());
        assertEquals(AuthenticationSubmitActivity.class.getName(), shadowOf(fresh.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void regionEventClosesEveryRegionScreenWhileBackSavesNothing() {
        UserProfileSettingActivity profile = steps.profile(rule, "13800000001", "林小雨").get();
        profile.findViewById(R.id.region_superTextView).performClick();
        RegionSelectActivity provinces = steps.next(profile, RegionSelectActivity.class).get();
        RecyclerView list = provinces.findViewById(R.id.contentRecyclerView);
        ServerRule.idleUntil(() -> list.getChildCount() == 3);
        tap(list.getChildAt(2));
        RegionSelect2Activity cities = steps.next(provinces, RegionSelect2Activity.class).get();
        RecyclerView cityList = cities.findViewById(R.id.contentRecyclerView);
        tap(cityList.getChildAt(0));
        ActivityController<RegionSelect3Activity> hangzhou = steps.next(cities, RegionSelect3Activity.class);

        // Backing out of the county screen finishes only that screen; the controller is then taken
        // through stop and destroy, as the system would.
        hangzhou.get().onBackPressed();
        assertTrue(hangzhou.get().isFinishing());
        hangzhou.pause().stop().destroy();
        assertFalse(provinces.isFinishing() || cities.isFinishing());
        // The server still holds the account's original city, so backing out saved nothing.
        assertEquals("深圳市", rule.server.account("13800000001").get("city").getAsString());

        // Second city, 宁波市, then its first county, 鄞州区, giving the region asserted below.
        tap(cityList.getChildAt(1));
        RegionSelect3Activity ningbo = steps.next(cities, RegionSelect3Activity.class).get();
        int toasts = ShadowToast.shownToastCount();
        tap(((RecyclerView) ningbo.findViewById(R.id.contentRecyclerView)).getChildAt(0));
        // The final pick finishes all three region screens together.
        assertTrue(provinces.isFinishing() && cities.isFinishing() && ningbo.isFinishing());
        awaitToast(toasts, "修改成功");
        assertEquals("浙江省 宁波市 鄞州区", ((SuperTextView) profile.findViewById(R.id.region_superTextView)).getRightString());
        assertEquals("宁波市", rule.server.account("13800000001").get("city").getAsString());
        assertEquals("鄞州区", rule.server.account("13800000001").get("county").getAsString());
    }

    private static SuperTextView authentication(Activity profile) {
        return profile.findViewById(R.id.authentication_superTextView);
    }

    /** Checks the row's label and returns the class name of the screen a tap on it starts. */
    private static String authenticationRow(Activity profile, String label) {
        assertEquals(label, authentication(profile).getRightString());
        authentication(profile).performClick();
        // Consumes the recorded start, so a later tap in the same test is read on its own.
        return shadowOf(profile).getNextStartedActivity().getComponent().getClassName();
    }
}
