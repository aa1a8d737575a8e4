/*
 * 个人资料设置页：显示当前用户资料，并从各行入口修改资料。Each onResume runs loadUserInfo, which first emits a profile cached
 * in preferences and then the server profile, which is also written back to the cache. Whichever
 * profile arrives is stored in userInfo and rendered by showUserInfo. Most row taps open another
 * screen. Avatar, industry and region are changed here: each one updates its row text or shows a
 * dialog, calls a repository, and on success keeps the new value in a field, or on failure
 * restores the old one. Region choices pass through the static province, city and county fields,
 * which are cleared before the region screen opens and read when a ChangeRegionEvent arrives.
 * Every Rx chain is bound to ActivityEvent.DESTROY.
 */
package cn.ixdeno.guild.contact.activity;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.ixdeno.guild.BaseActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.authentication.AuthenticationInreviewActivity;
import cn.ixdeno.guild.authentication.AuthenticationRefuseActivity;
import cn.ixdeno.guild.authentication.AuthenticationSubmitActivity;
import cn.ixdeno.guild.authentication.AuthenticationSuccessActivity;
import cn.ixdeno.guild.contact.PreferenceConstant;
import cn.ixdeno.guild.contact.helper.UserUpdateHelper;
import cn.ixdeno.guild.repository.GuildRepository;
import cn.ixdeno.guild.repository.MemberRepository;
import cn.ixdeno.guild.util.EventBusUtils;
import cn.ixdeno.guild.util.PreferenceUtils;
import cn.ixdeno.guild.personal.AlipayInfoActivity;
import cn.ixdeno.guild.personal.ChangeAlipayActivity;
import cn.ixdeno.guild.personal.ChangePasswordActivity;
import cn.ixdeno.guild.personal.RegionSelectActivity;
import cn.ixdeno.guild.protocol.IndustrysProtocol;
import cn.ixdeno.guild.protocol.UserInfoProtocol;

import com.allen.library.SuperTextView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class UserProfileSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 选择头像图片
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 14;
    /**
     * 30 * 1000 = 30000 ms, the delay after which uploadTimeoutTask runs once an avatar upload
     * starts.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    // data
    private String account;
    private HeadImageView headImageView;
    private SuperTextView nicknameView, genderView, birthView, phoneView, emailView, signatureView, authenticationView,
            alipayView, mobileBindView, regionView, industryView, passwordView;
    /**
     * Last profile delivered by loadUserInfo. It is null until the first one arrives, which is why
     * the gender, authentication and Alipay taps check it first.
     */
    private UserInfoProtocol userInfo;
    private final String TAG = UserProfileSettingActivity.class.getSimpleName();

    /**
     * 修改地区
     */
    private boolean regionChanging = false;

    /**
     * 上传
     */
    Disposable uploadFuture;
    /**
     * Runs TIMEOUT_MS after an upload starts. If the upload has already finished, resetUploading
     * has cleared uploadFuture, and abortUpload then does nothing.
     */
    private Runnable uploadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            abortUpload(R.string.user_info_update_failed);
        }
    };

    /**
     * Shows the default avatar both while loading and when the photo URL is null or fails to load.
     */
    private RequestOptions avatarOptions = new RequestOptions()
            .optionalFitCenter()
            .placeholder(R.drawable.nim_avatar_default)
            .error(R.drawable.nim_avatar_default);
    /**
     * Last industry and region text confirmed by the server or the profile. updateIndustry and
     * onChangeRegionEvent use them to put a row back after a failed change, and job also picks the
     * picker's starting position.
     */
    private String job = null;
    private String region = null;

    /**
     * Static, so they are shared by every instance. The region row clears them before opening
     * RegionSelectActivity, and onChangeRegionEvent skips any part that is still null.
     */
    public static String province = null;
    public static String city = null;
    public static String county = null;

    /**
     * Filled on the first industry tap and kept for the life of the activity. An empty list makes
     * the next tap fetch again.
     */
    private List<IndustrysProtocol.IndustrysBean> industries = new ArrayList<>();

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses this activity when it is already on top, instead of stacking
     * a second copy.
     */
    public static void start(Context context, String account) {

        Intent intent = new Intent();
        intent.setClass(context, UserProfileSettingActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Turns null into "" so the region text never reads "null". For example, province "A", city
     * null and county "C" give "A  C", with two spaces.
     */
    private static String toStringOrEmpty(Object object) {
        return object == null ? "" : object.toString();
    }

    // life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_set_activity);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.user_information;
        setToolBar(R.id.toolbar, options);
        // Read from the "account" extra set by start; it is null if the activity was launched
        // without it.
        account = getIntent().getStringExtra("account");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in screens opened from here appear on return.
        // Each call adds a new subscription.
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled picker leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    // The picker returns the image path in the "file_path" extra.
                    uploadAvatar(data.getStringExtra("file_path"));
                    break;
            }
        }
    }

    /**
     * Birth and phone rows are hidden but still get click listeners. The mobile row starts as
     * unbound with no icon and gets no listener.
     */
    private void initViews() {
        // show profile
        headImageView = (HeadImageView) findView(R.id.user_head);

        nicknameView = findView(R.id.nickname_superTextView);     //昵称
        genderView = findView(R.id.gender_superTextView);     //性别
        birthView = findView(R.id.birth_superTextView);    //出生
        birthView.setVisibility(View.GONE);

        phoneView = findView(R.id.phone_superTextView);       //联系电话
        phoneView.setVisibility(View.GONE);

        emailView = findView(R.id.email_superTextView);       //邮箱
        signatureView = findView(R.id.signature_superTextView);   //签名
        authenticationView = findView(R.id.authentication_superTextView);   //认证
        alipayView = findView(R.id.alipayBindView);     //支付宝
        mobileBindView = findView(R.id.mobileBindView); //手机号
        // The cast selects the Drawable overload, so the left icon is removed.
        mobileBindView.setRightTvDrawableLeft((Drawable) null);
        mobileBindView.setRightString("未绑定");
        regionView = findView(R.id.region_superTextView);     //地区
        industryView = findView(R.id.industry_superTextView);     //行业
        passwordView = findView(R.id.password_superTextView);     //密码


        // click event
        findViewById(R.id.head_layout).setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        birthView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        signatureView.setOnClickListener(this);
        authenticationView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        regionView.setOnClickListener(this);
        industryView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
    }

    /**
     * concat subscribes to the server source only after the cache source completes. A cached
     * profile therefore paints first and the server result replaces it. A server error reaches
     * handleError, and the cached view stays.
     */
    private void loadUserInfo() {

        Observable.concat(Observable.create(new ObservableOnSubscribe<UserInfoProtocol>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfoProtocol> emitter) throws Exception {
                try {
                    // An empty default means nothing was cached, so parsing is skipped.
                    String userInfo = PreferenceUtils.INSTANCE.getPrefString(UserProfileSettingActivity.this, PreferenceConstant.KEY_CACHE_USER_INFO_GUILD, "");
                    if (userInfo.trim().length() != 0) {
                        UserInfoProtocol user = new Gson().fromJson(userInfo, UserInfoProtocol.class);
                        if (user != null) {
                            emitter.onNext(user);
                        }
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    // Completing in finally means an empty or corrupt cache never blocks the
                    // server request that follows in concat.
                    emitter.onComplete();
                }

            }
        }), GuildRepository.INSTANCE.getUserInfo().observeOn(Schedulers.io()).doOnNext(new Consumer<UserInfoProtocol>() {
            @Override
            public void accept(UserInfoProtocol protocol) throws Exception {
                // Runs on the io scheduler, before observeOn switches to the main thread. It
                // stores the JSON for the next load and the phone for other readers of the
                // preferences.
                PreferenceUtils.INSTANCE.setPrefString(UserProfileSettingActivity.this, PreferenceConstant.KEY_CACHE_USER_INFO_GUILD, new Gson().toJson(protocol));
                PreferenceUtils.INSTANCE.setPrefString(UserProfileSettingActivity.this, PreferenceConstant.KEY_CACHE_USER_PHONE, String.valueOf(protocol.getPhone()));
            }
        })).compose(this.<UserInfoProtocol>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoProtocol>() {
                    @Override
                    public void accept(UserInfoProtocol userInfoProtocol) throws Exception {
                        // The profile is stored first because showUserInfo and the click handlers
                        // read it from the field.
                        userInfo = userInfoProtocol;
                        showUserInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }
                });
    }

    /**
     * Renders userInfo onto every row. It also resets job and region, overwriting any unsaved row
     * text.
     */
    private void showUserInfo() {
        this.job = userInfo.getJob();
        // For example, province "P", city "C" and county "D" give "P C D".
        this.region = toStringOrEmpty(userInfo.getProvince()) + " " + toStringOrEmpty(userInfo.getCity()) + " " + toStringOrEmpty(userInfo.getCounty());
        String realName = String.valueOf(userInfo.getRealName());
        PreferenceUtils.INSTANCE.setPrefString(this, PreferenceConstant.KEY_CACHE_USER_REAL_NAME, realName);

        Glide.with(this).asBitmap()
                .load(userInfo.getPhoto())
                .apply(avatarOptions).into(headImageView);
        nicknameView.setRightString(userInfo.getName());
        // Code 1 shows 男, code 2 shows 女, and any other value shows 其他.
        int gender = userInfo.getSex();
        if (gender == 1) {
            genderView.setRightString("男");

        } else if (gender == 2) {
            genderView.setRightString("女");
        } else {
            genderView.setRightString("其他");
        }
        birthView.setRightString(userInfo.getBirth());
        phoneView.setRightString(userInfo.getPhone());
        emailView.setRightString(userInfo.getEmail());
        signatureView.setRightString(userInfo.getIntro());

        //行业
        industryView.setRightString(userInfo.getJob());
        //地区
        regionView.setRightString(region);
        // State is checked before level, so a profile under review (state 2) or refused (state 3)
        // shows that state whatever its level. Otherwise level 0 is unverified, level 4 is
        // verified, and any other level shows 待补全: state 1 with level 2 shows 待补全.
        if (userInfo.getRealAuthState() == 2) {
            authenticationView.setRightString("审核中");
            authenticationView.setRightTextColor(Color.parseColor("#F5A623"));
        } else if (userInfo.getRealAuthState() == 3) {
            authenticationView.setRightString("已拒绝");
            authenticationView.setRightTextColor(Color.parseColor("#EA4335"));
        } else if (userInfo.getRealAuthLevel() == 0) {
            authenticationView.setRightString("未认证");
            authenticationView.setRightTextColor(Color.parseColor("#999999"));
        } else if (userInfo.getRealAuthLevel() == 4) {
            authenticationView.setRightString("已认证");
            authenticationView.setRightTextColor(Color.parseColor("#34A853"));
        } else {
            authenticationView.setRightString("待补全");
            authenticationView.setRightTextColor(Color.parseColor("#999999"));
        }
        //手机号
        if (userInfo.isMobBind()) {
            mobileBindView.setRightTvDrawableLeft(getResources().getDrawable(R.drawable.icon_suo));
            mobileBindView.setRightString(userInfo.getPhone());
        } else {
            mobileBindView.setRightTvDrawableLeft((Drawable) null);
            mobileBindView.setRightString("未绑定");
        }
        //支付宝
        if (userInfo.isPayBind()) {
            alipayView.setRightString("已绑定");
        } else {
            alipayView.setRightString("未绑定");
        }
    }

    /**
     * 图片上传
     */
    private void uploadAvatar(String path) {
        // An empty or null path from the picker ends here with no dialog and no request.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final File file = new File(path);
        if (file == null) {
            return;
        }

        // The dialog can be cancelled, including by a tap outside it, and cancelling aborts the
        // upload with the cancel message.
        DialogMaker.showProgressDialog(this, null, null, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                abortUpload(R.string.user_info_update_cancel);
            }
        }).setCanceledOnTouchOutside(true);

        LogUtil.i(TAG, "start upload avatar, local file path=" + file.getAbsolutePath());

        // The timeout is posted and never removed. It does no harm after success, because
        // uploadFuture is null by then.
        new Handler().postDelayed(uploadTimeoutTask, TIMEOUT_MS);
        // The file is decoded to a full Bitmap for changeHead. The Disposable is kept so
        // abortUpload can cancel the chain. The URL the server returns is then pushed to the
        // user's AVATAR field through UserUpdateHelper.
        uploadFuture = GuildRepository.INSTANCE.changeHead(BitmapFactory.decodeFile(file.getAbsolutePath())).compose(this.<JsonObject>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Exception {
                // The response must have a "url" key. Without it this line throws, and RxJava
                // sends the exception to the error consumer below.
                String url = jsonObject.get("url").getAsString();
                UserUpdateHelper.update(UserInfoFieldEnum.AVATAR, url, new RequestCallbackWrapper() {
                    @Override
                    public void onResult(int code, Object result, Throwable exception) {
                        handleResult(code, (Void) result, exception);
                    }

                    public void handleResult(int code, Void result, Throwable exception) {
                        // Code 200 counts as success. Either way resetUploading then closes the
                        // dialog and reloads the profile.
                        if (code == 200) {
                            Toast.makeText(UserProfileSettingActivity.this, R.string.head_update_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserProfileSettingActivity.this, R.string.head_update_failed, Toast.LENGTH_SHORT).show();
                        }

                        // 无论更新成功失败，都关闭progress
                        resetUploading();
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Clears the upload state and dialog before showing the failure tip.
                resetUploading();
                handleErrorWithTip(throwable, getString(R.string.user_info_update_failed));
            }
        });
    }

    /**
     * Acts only while uploadFuture is set, that is, from the start of the upload until
     * resetUploading. Disposing stops the Rx consumers from running; it then shows the given
     * message and resets.
     */
    private void abortUpload(int messageResId) {
        if (uploadFuture != null) {
            uploadFuture.dispose();
            Toast.makeText(UserProfileSettingActivity.this, messageResId, Toast.LENGTH_SHORT).show();
            resetUploading();
        }
    }

    /**
     * Clearing uploadFuture makes a later timeout or dialog cancel do nothing. The reload
     * refreshes the avatar shown.
     */
    private void resetUploading() {
        uploadFuture = null;
        DialogMaker.dismissProgressDialog();
        loadUserInfo();
    }

    /**
     * Preselects the entry whose name equals job, or 0 when there is none or job is null. For
     * example, industries [A, B, C] with job "B" start at 1.
     */
    private void showIndustryPicker() {
        int currentPosition = 0;
        for (int i = 0; i < industries.size(); i++) {
            IndustrysProtocol.IndustrysBean industry = this.industries.get(i);
            if (industry != null && TextUtils.equals(industry.getName(), this.job)) {
                currentPosition = i;
                break;
            }
        }
        OptionsPickerView industryPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // A first index outside the list yields null, and the selection is ignored.
                IndustrysProtocol.IndustrysBean industry = options1 < industries.size() ? industries.get(options1) : null;
                if (industry != null) {
                    String data = industry.getName();
                    // The row is updated before the server confirms; updateIndustry puts it back
                    // if the request fails.
                    industryView.setRightString(data);
                    updateIndustry(data);
                }
            }
        })
                .setCancelText("取消").setCancelColor(Color.parseColor("#666666"))
                .setSubmitText("确定").setSubmitColor(Color.parseColor("#4285F4"))
                .setSubCalSize(16).setContentTextSize(18)
                .setSelectOptions(currentPosition)
                .setTextColorCenter(Color.parseColor("#333333"))
                .setTextColorOut(Color.parseColor("#B0B0B0"))
                .build();

        industryPicker.setPicker(industries);
        industryPicker.show();
    }

    /**
     * Success shows the server's message text and commits job. Failure restores the row to the
     * previous job.
     */
    private void updateIndustry(final String industry) {
        MemberRepository.INSTANCE.changeIndustry(industry).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Toast.makeText(UserProfileSettingActivity.this, s, Toast.LENGTH_LONG).show();
                job = industry;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
                industryView.setRightString(job);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_layout:
                // Crops a single image to 720×720. The result returns through onActivityResult
                // under REQUEST_CODE_PICK_IMAGE.
                PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.set_head_image;
                option.crop = true;
                option.multiSelect = false;
                option.cropOutputImageWidth = 720;
                option.cropOutputImageHeight = 720;
                PickImageHelper.pickImage(UserProfileSettingActivity.this, REQUEST_CODE_PICK_IMAGE, option);
                break;
            case R.id.nickname_superTextView:
                // Passes the row's current text as the initial value to edit.
                UserProfileEditItemActivity.start(this, UserProfileEditItemActivity.KEY_NICKNAME, nicknameView.getRightString());
                break;
            case R.id.gender_superTextView:
                if (userInfo != null) {
                    // Passes the numeric code, for example "1", rather than the label shown on the
                    // row.
                    UserProfileEditItemActivity.start(this, UserProfileEditItemActivity.KEY_GENDER, String.valueOf(userInfo.getSex()));
                }
                break;
            case R.id.birth_superTextView:
                UserProfileEditItemActivity.start(this, UserProfileEditItemActivity.KEY_BIRTH, birthView.getRightString());
                break;
            case R.id.phone_superTextView:
                UserProfileEditItemActivity.start(this, UserProfileEditItemActivity.KEY_PHONE, phoneView.getRightString());
                break;
            case R.id.region_superTextView:
                // Clears the shared parts so onChangeRegionEvent sees only what the new selection
                // sets.
                UserProfileSettingActivity.province = UserProfileSettingActivity.city = UserProfileSettingActivity.county = null;
                RegionSelectActivity.Companion.start(this);
                break;
            case R.id.signature_superTextView:
                UserProfileEditItemActivity.start(this, UserProfileEditItemActivity.KEY_SIGNATURE, signatureView.getRightString());
                break;
            case R.id.email_superTextView:
                UserProfileEditItemActivity.start(this, UserProfileEditItemActivity.KEY_EMAIL, emailView.getRightString());
                break;
            case R.id.industry_superTextView:
                // Uses the cached list when there is one. Otherwise it fetches the list and opens
                // the picker, even if the server returned no industries.
                if (industries.size() > 0) {
                    showIndustryPicker();
                } else {
                    showLoading();
                    MemberRepository.INSTANCE.getIndustrys().compose(this.<IndustrysProtocol>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<IndustrysProtocol>() {
                        @Override
                        public void accept(IndustrysProtocol industrysProtocol) throws Exception {
                            hideLoading();
                            // Clearing first prevents duplicate entries if the list is fetched
                            // again.
                            industries.clear();
                            if (industrysProtocol.getIndustrys() != null) {
                                industries.addAll(industrysProtocol.getIndustrys());
                            }
                            showIndustryPicker();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            handleError(throwable);
                        }
                    });
                }
                break;
            case R.id.authentication_superTextView:
                // Routes in the same order as showUserInfo: state 2 goes to review, state 3 goes
                // to refusal with the reject reason, a level below 4 goes to submit, and anything
                // else goes to success.
                if (userInfo != null) {
                    if (userInfo.getRealAuthState() == 2) {
                        AuthenticationInreviewActivity.Companion.start(this);
                    } else if (userInfo.getRealAuthState() == 3) {
                        AuthenticationRefuseActivity.Companion.start(this, userInfo.getRealAuthReject());
                    } else if (userInfo.getRealAuthLevel() < 4) {
                        // 未认证 or 待补全
                        AuthenticationSubmitActivity.Companion.start(this);
                    } else {
                        AuthenticationSuccessActivity.Companion.start(this);
                    }
                }
                break;
            case R.id.password_superTextView:
                ChangePasswordActivity.Companion.start(this);
                break;
            case R.id.alipayBindView:
                if (userInfo != null) {
                    // Binding Alipay requires level 4. Without it, a toast is shown and a
                    // simulated tap on the authentication row opens the matching verification
                    // screen.
                    if (userInfo.getRealAuthLevel() != 4) {
                        Toast.makeText(this, "请先完成实名认证！", Toast.LENGTH_SHORT).show();
                        authenticationView.performClick();
                    } else if (userInfo.isPayBind()) {
                        AlipayInfoActivity.Companion.start(this);
                    } else {
                        ChangeAlipayActivity.Companion.start(this, false);
                    }
                }
                break;
        }
    }

    /**
     * EventBus delivers this event on the main thread. It builds the text from the non-null parts,
     * so province "P", city "C" and a null county give "P C ". The row shows it before the server
     * answers, and regionChanging stays true while the request is in flight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRegionEvent(EventBusUtils.ChangeRegionEvent event) {
        regionChanging = true;

        // This local shadows the region field, which is why the callbacks reach the field through
        // UserProfileSettingActivity.this.
        StringBuffer region = new StringBuffer();
        if (province != null) {
            region.append(province + " ");
        }
        if (city != null) {
            region.append(city + " ");
        }
        if (county != null) {
            region.append(county);
        }
        final String regionText = region.toString();
        regionView.setRightString(regionText);
        MemberRepository.INSTANCE.changeRegion(province, city, county).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                regionChanging = false;
                Toast.makeText(UserProfileSettingActivity.this, s, Toast.LENGTH_LONG).show();
                // Commits the new text as the value to restore after a later failure.
                UserProfileSettingActivity.this.region = regionText;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                regionChanging = false;
                // Puts back the last confirmed region text after a failed change.
                regionView.setRightString(UserProfileSettingActivity.this.region);
                handleError(throwable);
            }
        });
    }
}
