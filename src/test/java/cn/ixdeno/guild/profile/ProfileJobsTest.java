package cn.ixdeno.guild.profile;

import static cn.ixdeno.guild.Screen.tap;
import static cn.ixdeno.guild.Screen.type;
import static cn.ixdeno.guild.profile.Steps.awaitToast;
import static cn.ixdeno.guild.profile.Steps.glideModel;
import static cn.ixdeno.guild.profile.Steps.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.authentication.AuthenticationInreviewActivity;
import cn.ixdeno.guild.authentication.AuthenticationRefuseActivity;
import cn.ixdeno.guild.authentication.AuthenticationSubmitActivity;
import cn.ixdeno.guild.authentication.AuthenticationSuccessActivity;
import cn.ixdeno.guild.authentication.VideoReadyActivity;
import cn.ixdeno.guild.contact.activity.UserProfileEditItemActivity;
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.main.activity.SettingsNewActivity;
import cn.ixdeno.guild.personal.PayPasswordInitActivity;
import cn.ixdeno.guild.personal.RegionSelect2Activity;
import cn.ixdeno.guild.personal.RegionSelect3Activity;
import cn.ixdeno.guild.personal.RegionSelectActivity;
import cn.ixdeno.guild.personal.WalletActivity;
import cn.ixdeno.guild.retrofit.http.HeaderInterceptor;
import cn.ixdeno.guild.util.PreferenceUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.uinfo.UserService;

/** The My tab, profile, region and authentication jobs, each run from the screen a user starts it from. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Keeps the controllers of screens it opens so closeScreens can close them all after each
     * test.
     */
    private final Steps steps = new Steps();
    /**
     * Used for the shared preferences cache and for granting runtime permissions through its
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        steps.closeAll();
        // The location is set through a static call, so it is reset here to keep a fix from one
        // test out of later ones.
        AMapLocationClient.setStandInLocation(null);
    }

    @Test
    public void myTabShowsTheCachedThenTheServerUserAndOpensProfileSettingsAndWallet() {
        String tgt = rule.login("13900000002");
        // Seeds the cached user the tab reads first; the name here differs from the server's, so
        // the two sources can be told apart.
        PreferenceUtils.INSTANCE.setPrefString(app, "key_cache_user_info_guild",
                "{\"userNo\":\"100002\",\"name\":\"大山\",\"photo\":\"https://cdn.provider.example/avatar/old.jpg\"}");
        // With the ticket invalid the server fetch fails, so the first render can only come from
        // the cache.
        rule.server.invalidateTgt(tgt);
        ActivityController<MainActivity> controller = steps.open(MainActivity.class, null);
        MainActivity main = controller.get();
        assertEquals("Guild\n[link] 服务号\n大山\nID：100002\n[link] 我的钱包\n[link] 设置\n", Screen.read(main));
        assertEquals("https://cdn.provider.example/avatar/old.jpg", glideModel(main, R.id.head_image));

        rule.login("13900000002");
        // Logging in again and cycling pause/resume makes the tab fetch again; the server name
        // replaces the cached one and is written back to the cache.
        controller.pause().resume();
        ServerRule.idleUntil(() -> Screen.read(main).contains("陈大山"));
        assertEquals("Guild\n[link] 服务号\n陈大山\nID：100002\n[link] 我的钱包\n[link] 设置\n", Screen.read(main));
        assertTrue(PreferenceUtils.INSTANCE.getPrefString(app, "key_cache_user_info_guild", "").contains("\"name\":\"陈大山\""));

        main.findViewById(R.id.headLayout).performClick();
        assertEquals(UserProfileSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.settingsTextView).performClick();
        assertEquals(SettingsNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.walletTextView).performClick();
        ServerRule.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The logged-in account has a pay password, so the wallet row goes straight to the wallet.
        assertEquals(WalletActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a user without a pay password is sent to set one first
        HeaderInterceptor.Companion.clearCache();
        rule.login("13800000001");
        main.findViewById(R.id.walletTextView).performClick();
        ServerRule.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PayPasswordInitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileUploadsTheAvatarAndSavesEachEditedField() throws Exception {
        // Sets the NIM account whose user info the avatar upload should update, checked after the
        // upload.
        NimStandIn.setAccount("nim100001");
        ActivityController<UserProfileSettingActivity> controller = steps.profile(rule, "13800000001", "林小雨");
        UserProfileSettingActivity profile = controller.get();
        assertEquals("个人信息\n头像\n昵称\n林小雨\n性别\n女\n邮箱\nlin@mail.example\n个性签名\n热爱生活\n实名认证\n未认证\n"
                + "手机号\n13800000001\n支付宝\n未绑定\n登录密码\n地区\n广东省 深圳市 南山区\n行业\n互联网\n", Screen.read(profile));

        profile.findViewById(R.id.head_layout).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(PickImageActivity.class.getName(), pick.getComponent().getClassName());
        // Baseline toast count, so awaitToast waits for a toast shown after this point rather than
        // matching an older one.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("file_path", jpeg(profile, "pick_1.jpg").getAbsolutePath()));
        awaitToast(toasts, "头像更新成功");
        String url = rule.server.account("13800000001").get("photo").getAsString();
        // The stored avatar URL carries the user number as prefix; the suffix is not fixed, so
        // only the start is checked.
        assertTrue(url, url.startsWith("https://cdn.provider.example/avatar/100001-"));
        // Glide receives the new URL asynchronously, so the test waits before comparing.
        ServerRule.idleUntil(() -> url.equals(glideModel(profile, R.id.user_head)));
        assertEquals(url, glideModel(profile, R.id.user_head));
        assertEquals(url, NIMClient.getService(UserService.class).getUserInfo("nim100001").getAvatar());

        edit(controller, R.id.nickname_superTextView, "修改昵称\n[field] 林小雨 (null)\n[button] 保存\n", "小雨点");
        // A null value makes edit choose the male radio button instead of typing.
        edit(controller, R.id.gender_superTextView, "修改性别\n[button] 男\n[button] 女\n[button] 保存\n", null);
        edit(controller, R.id.email_superTextView, "修改邮箱\n[field] lin@mail.example (null)\n[button] 保存\n", "rain@mail.example");
        edit(controller, R.id.signature_superTextView, "修改个性签名\n[field] 热爱生活 (null)\n[button] 保存\n", "今天也要开心");

        toasts = ShadowToast.shownToastCount();
        profile.findViewById(R.id.industry_superTextView).performClick();
        // Index 2 of the loaded industry list must read 教育; pickIndustry asserts that before
        // choosing it.
        pickIndustry(2, "教育");
        awaitToast(toasts, "修改成功");
        assertEquals("教育", rule.server.account("13800000001").get("job").getAsString());

        // with the server gone the chosen industry shows until the failure puts the saved one back
        rule.server.stop();
        toasts = ShadowToast.shownToastCount();
        profile.findViewById(R.id.industry_superTextView).performClick();
        // With the server stopped, saving 医疗 fails; the row then shows the last saved value, 教育,
        // along with every field edited above.
        pickIndustry(3, "医疗");
        awaitToast(toasts, "网络连接错误!");
        assertEquals("个人信息\n头像\n昵称\n小雨点\n性别\n男\n邮箱\nrain@mail.example\n个性签名\n今天也要开心\n实名认证\n未认证\n"
                + "手机号\n13800000001\n支付宝\n未绑定\n登录密码\n地区\n广东省 深圳市 南山区\n行业\n教育\n", Screen.read(profile));
    }

    @Test
    public void cancellingTheAvatarUploadStopsItWithATip() throws Exception {
        NimStandIn.setAccount("nim100001");
        UserProfileSettingActivity profile = steps.profile(rule, "13800000001", "林小雨").get();
        profile.findViewById(R.id.head_layout).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("file_path", jpeg(profile, "pick_2.jpg").getAbsolutePath()));
        // Cancels the upload's dialog before the upload completes.
        ShadowDialog.getLatestDialog().cancel();
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已取消更新", ShadowToast.getTextOfLatestToast());
        // The NIM user info is still absent, so no avatar was pushed after the cancel.
        assertEquals(null, NIMClient.getService(UserService.class).getUserInfo("nim100001"));
    }

    @Test
    public void confirmingAnEmptyIndustryPickerChangesNothing() {
        UserProfileSettingActivity profile = steps.profile(rule, "13800000001", "林小雨").get();
        ((JsonObject) ReflectionHelpers.getField(rule.server, "state")).add("industrys", new JsonArray());
        profile.findViewById(R.id.industry_superTextView).performClick();
        // ProgressDialog extends AlertDialog, so the loading dialog must be skipped to reach the
        // picker itself.
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(() -> !picker.isShowing());
        // Confirming with nothing chosen leaves the saved industry on the row.
        assertTrue(Screen.read(profile).endsWith("行业\n互联网\n"));
    }

    @Test
    public void regionChosenInTheListsOrByLocationIsSavedAndShown() {
        // Location permission is granted, but no fix is set yet, so the location entry reads as
        // failed and stays disabled.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ActivityController<UserProfileSettingActivity> controller = steps.profile(rule, "13800000001", "林小雨");
        UserProfileSettingActivity profile = controller.get();

        profile.findViewById(R.id.region_superTextView).performClick();
        RegionSelectActivity provinces = steps.next(profile, RegionSelectActivity.class).get();
        RecyclerView list = provinces.findViewById(R.id.contentRecyclerView);
        // The province list loads from the server; three rows means it has been bound.
        ServerRule.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("选择地区\n定位到的地区\n定位失败\n全部地区\n广东省\n北京市\n浙江省\n", Screen.read(provinces));
        assertFalse(provinces.findViewById(R.id.locationView).isEnabled());

        // Third province, 浙江省; then the first city and the second county are chosen, giving 浙江省
        // 杭州市 上城区.
        tap(list.getChildAt(2));
        RegionSelect2Activity cities = steps.next(provinces, RegionSelect2Activity.class).get();
        assertEquals("选择地区\n杭州市\n宁波市\n", Screen.read(cities));
        tap(((RecyclerView) cities.findViewById(R.id.contentRecyclerView)).getChildAt(0));
        RegionSelect3Activity counties = steps.next(cities, RegionSelect3Activity.class).get();
        assertEquals("选择地区\n西湖区\n上城区\n", Screen.read(counties));
        int toasts = ShadowToast.shownToastCount();
        tap(((RecyclerView) counties.findViewById(R.id.contentRecyclerView)).getChildAt(1));
        // A single county tap finishes all three region screens at once, before the save's toast.
        assertTrue(provinces.isFinishing() && cities.isFinishing() && counties.isFinishing());
        awaitToast(toasts, "修改成功");
        assertEquals("浙江省 杭州市 上城区", regionOf(profile));
        assertEquals("上城区", rule.server.account("13800000001").get("county").getAsString());

        AMapLocation fix = new AMapLocation("lbs");
        fix.setProvince("广东省");
        fix.setCity("广州市");
        fix.setDistrict("天河区");
        // Supplies a location fix so reopening the region screen can offer the located region.
        AMapLocationClient.setStandInLocation(fix);
        profile.findViewById(R.id.region_superTextView).performClick();
        RegionSelectActivity located = steps.next(profile, RegionSelectActivity.class).get();
        // The located entry becomes enabled only once the fix arrives, so the test waits for it.
        ServerRule.idleUntil(() -> located.findViewById(R.id.locationView).isEnabled());
        assertTrue(Screen.read(located).startsWith("选择地区\n定位到的地区\n广东省 广州市 天河区\n"));
        toasts = ShadowToast.shownToastCount();
        // Tapping the located entry saves that region directly and closes the screen without going
        // through the lists.
        located.findViewById(R.id.locationView).performClick();
        assertTrue(located.isFinishing());
        awaitToast(toasts, "修改成功");
        controller.pause().resume();
        // Both the refreshed cache and the row must show the located county before the final
        // check.
        ServerRule.idleUntil(() -> PreferenceUtils.INSTANCE.getPrefString(app, "key_cache_user_info_guild", "").contains("天河区")
                && "广东省 广州市 天河区".equals(regionOf(profile)));
        assertEquals("广东省 广州市 天河区", regionOf(profile));
    }

    @Test
    public void authenticationRowOpensTheReviewRefusalAndSuccessScreens() {
        // Each seeded account is in a different review state, so the same row opens a different
        // screen for each.
        Activity review = authenticationScreen("13700000003", "王可", AuthenticationInreviewActivity.class);
        assertEquals("实名认证\n认证审核中\n您的实名认证资料已提交，请耐心等待审核结果。\n", Screen.read(review));

        Activity refused = authenticationScreen("13600000004", "赵一", AuthenticationRefuseActivity.class);
        assertEquals("实名认证\n认证未通过\n证件照片不清晰，请重新上传\n[button] 重新认证\n", Screen.read(refused));
        // Retrying starts the submit screen and finishes the refusal screen.
        refused.findViewById(R.id.againButton).performClick();
        assertEquals(AuthenticationSubmitActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refused.isFinishing());

        Activity success = authenticationScreen("13900000002", "陈大山", AuthenticationSuccessActivity.class);
        // The ID number loads from the server after the screen opens, so the full text is read
        // only once it appears.
        ServerRule.idleUntil(() -> Screen.read(success).contains("110000198811020000"));
        assertEquals("实名认证\n已完成实名认证\n真实姓名\n陈大山\n证件号码\n110000198811020000\n", Screen.read(success));
    }

    @Test
    public void submittedPicturesAndVideoPutTheUserInReview() throws Exception {
        ActivityController<UserProfileSettingActivity> controller = steps.profile(rule, "13800000001", "林小雨");
        UserProfileSettingActivity profile = controller.get();
        profile.findViewById(R.id.authentication_superTextView).performClick();
        AuthenticationSubmitActivity submit = steps.next(profile, AuthenticationSubmitActivity.class).get();

        submit.findViewById(R.id.certTypeLayout).performClick();
        // The certificate-type chooser is a support AlertDialog, shown once its data arrives; item
        // 0 is picked.
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog types = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(types.getListView().getChildAt(0), 0, 0);
        type(submit, R.id.nameEditText, "林小雨");
        type(submit, R.id.numberEditText, "440300199506180000");
        type(submit, R.id.validityEditText, "2035-01-01");
        type(submit, R.id.addressEditText, "深圳市南山区");
        // Each of the three pictures gets its own JPEG through the picker result, and the loop
        // waits until Glide has a model for that view before moving on.
        for (int picture : new int[]{R.id.pictureAImageView, R.id.pictureBImageView, R.id.pictureCImageView}) {
            submit.findViewById(picture).performClick();
            Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
            shadowOf(submit).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putExtra("file_path", jpeg(submit, "pick_" + picture + ".jpg").getAbsolutePath()));
            ServerRule.idleUntil(() -> glideModel(submit, picture) != null);
        }

        // Video capture needs storage and camera permissions; without them the recording screen
        // would not reach the camera.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        submit.findViewById(R.id.videoLayout).performClick();
        VideoReadyActivity video = steps.next(submit, VideoReadyActivity.class).get();
        // The record button is enabled only once the server's pin has loaded.
        ServerRule.idleUntil(() -> video.findViewById(R.id.okButton).isEnabled());
        String pin = rule.server.account("13800000001").get("pin").getAsString();
        // split("") yields one string per character, so a pin like 1234 is expected as 1, 2, 3 and
        // 4 on separate lines.
        assertEquals("视频实名认证\n请正对镜头，用普通话朗读下面的四位数字\n" + String.join("\n", pin.split("")) + "\n[button] 开始录制\n",
                Screen.read(video));
        video.findViewById(R.id.okButton).performClick();
        Intent camera = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The capture intent asks for video with a 15-second limit and names the output file.
        assertEquals(15, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a few bytes to the file the camera would have recorded, under external storage's
        // lanx folder with the output URI's last segment.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "lanx/" + output.getLastPathSegment()))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        shadowOf(video).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(video.isFinishing());
        // The submit screen marks the video as uploaded once the upload finishes.
        ServerRule.idleUntil(() -> Screen.read(submit).contains("已上传"));

        int toasts = ShadowToast.shownToastCount();
        submit.findViewById(R.id.submitButton).performClick();
        awaitToast(toasts, "提交成功，请等待审核");
        assertTrue(submit.isFinishing());
        // The server stores the submitted video under a name ending in .mp4.
        assertTrue(rule.server.account("13800000001").get("certify_video").getAsString().endsWith(".mp4"));
        // Pause/resume refetches the profile, whose authentication row then reads as in review.
        controller.pause().resume();
        ServerRule.idleUntil(() -> Screen.read(profile).contains("审核中"));
        assertTrue(Screen.read(profile).contains("实名认证\n审核中\n"));
    }

    private Activity authenticationScreen(String mobile, String name, Class<? extends Activity> expected) {
        UserProfileSettingActivity profile = steps.profile(rule, mobile, name).get();
        profile.findViewById(R.id.authentication_superTextView).performClick();
        // Fails inside steps.next if the row started any other screen than expected.
        return steps.next(profile, expected).get();
    }

    /** Edits one row in the item screen (a null value picks the other gender) and comes back to the profile. */
    private void edit(ActivityController<UserProfileSettingActivity> profile, int row, String shown, String value) {
        profile.get().findViewById(row).performClick();
        UserProfileEditItemActivity item = steps.next(profile.get(), UserProfileEditItemActivity.class).get();
        assertEquals(shown, Screen.read(item));
        if (value == null) {
            item.findViewById(R.id.maleRadioButton).performClick();
        } else {
            type(item, R.id.valueEditText, value);
        }
        // Baseline so awaitToast matches the save's own toast.
        int toasts = ShadowToast.shownToastCount();
        item.findViewById(R.id.saveButton).performClick();
        awaitToast(toasts, "修改成功");
        assertTrue(item.isFinishing());
        // The profile text before refreshing; the wait below ends only when the refetch changes
        // it, so each edit must change a visible value or the wait would never be satisfied.
        String before = Screen.read(profile.get());
        profile.pause().resume();
        ServerRule.idleUntil(() -> !Screen.read(profile.get()).equals(before));
    }

    private static void pickIndustry(int index, String name) {
        // ProgressDialog extends AlertDialog, so the loading dialog is skipped until the picker
        // itself is the latest alert dialog.
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the item text at the index before choosing it, so a reordered list fails here
        // rather than saving the wrong industry.
        assertEquals(name, picker.getListView().getItemAtPosition(index).toString());
        shadowOf(picker.getListView()).performItemClick(index);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(() -> !picker.isShowing());
    }

    private static String regionOf(UserProfileSettingActivity profile) {
        // The row's right-hand text holds the province, city and county joined by spaces.
        return ((com.allen.library.SuperTextView) profile.findViewById(R.id.region_superTextView)).getRightString();
    }
}
