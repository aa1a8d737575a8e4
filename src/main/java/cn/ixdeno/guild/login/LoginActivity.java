/*
 * Login screen that signs a user in with the typed account and password or through Weixin
 * authorization, then logs into NIM and opens MainActivity. Both paths run the same chain. A
 * passport call returns a TgtProtocol, the header cache is cleared and its tgt is saved to
 * preferences, getAccount() then yields the NIM credentials, and loginNim() finishes the sign-in.
 * loginDisposable and loginFuture hold the running Rx chain and NIM request so the progress
 * dialog's cancel listener can stop them, and dismissProgress() clears loginFuture. On success the
 * credentials are stored, notifications are configured and the activity finishes.
 */
package cn.ixdeno.guild.login;

import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdeno.guild.AppUtils;
import cn.ixdeno.guild.BaseActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.config.preference.AccountStore;
import cn.ixdeno.guild.config.preference.NotificationSettings;
import cn.ixdeno.guild.contact.PreferenceConstant;
import cn.ixdeno.guild.main.activity.MainActivity;
import cn.ixdeno.guild.protocol.NimAccountProtocol;
import cn.ixdeno.guild.protocol.TgtProtocol;
import cn.ixdeno.guild.exception.ServerException;
import cn.ixdeno.guild.retrofit.http.HeaderInterceptor;
import cn.ixdeno.guild.repository.GuildRepository;
import cn.ixdeno.guild.repository.PassportRepository;
import cn.ixdeno.guild.util.InputValidator;
import cn.ixdeno.guild.util.PreferenceUtils;
import cn.ixdeno.guild.util.ViewHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.ClientType;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录界面。
 */
public class LoginActivity extends BaseActivity implements View.OnKeyListener {

    // constant
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Intent extra read by showKickOutDialog; when it is missing it counts as false, so plain
     * launches show no dialog.
     */
    private static final String KICK_OUT_KEY = "KICK_OUT"; //被踢出
    private static final int REQUEST_CODE_PERMISSIONS = 110;
    /**
     * Storage permissions are requested on every onCreate; refusing them only shows a toast and
     * does not block login.
     */
    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    // data / control
    private AbortableFuture<LoginInfo> loginFuture;
    /**
     * Subscription of the current login chain, replaced by each attempt. It is disposed from the
     * progress dialog's cancel listener and also ended on DESTROY through bindUntilEvent.
     */
    private Disposable loginDisposable;

    // view
    private View clearView;
    private View loginView;
    private EditText mobileEditText;
    private EditText passwordEditText;
    private ImageView passwordToggleView;

    // function
    public static void start(Context context) {
        // Same as startKickOut with kickOut false, so no kick-out dialog appears.
        startKickOut(context, false);
    }

    public static void startKickOut(Context context, boolean kickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and closes the
        // activities above it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT_KEY, kickOut);
        context.startActivity(intent);
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false never consumes the key, so the event goes on to normal handling.
        return false;
    }

    // lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order in onCreate: permissions are requested, the kick-out dialog is shown if flagged,
        // then the views are wired.
        setContentView(R.layout.login_activity);

        // 申请权限
        requestPermissions();

        // 被踢出
        showKickOutDialog();

        // 初始化视图
        initViews();
    }

    private void requestPermissions() {
        // MPermission sends the result through onRequestPermissionsResult to the methods annotated
        // with REQUEST_CODE_PERMISSIONS.
        MPermission.with(this)
                .setRequestCode(REQUEST_CODE_PERMISSIONS)
                .permissions(permissions)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to MPermission, which calls onPermissionGranted or
        // onPermissionDenied when the request code matches.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(REQUEST_CODE_PERMISSIONS)
    public void onPermissionGranted() {

    }

    /**
     * Denial and never-ask-again share this handler, so both give the same warning toast.
     */
    @OnMPermissionDenied(REQUEST_CODE_PERMISSIONS)
    @OnMPermissionNeverAskAgain(REQUEST_CODE_PERMISSIONS)
    public void onPermissionDenied() {
        Toast.makeText(LoginActivity.this, "未全部授权，部分功能可能无法正常运行！", Toast.LENGTH_SHORT).show();
    }

    // 被踢出提示
    private void showKickOutDialog() {
        boolean isKickOut = getIntent().getBooleanExtra(KICK_OUT_KEY, false);

        if (isKickOut) {
            // The auth service reports which client type caused the kick-out; the switch turns it
            // into the label used in the message.
            int type = NIMClient.getService(AuthService.class).getKickedClientType();
            String client;
            // Windows and MAC share one branch; every other type goes to default.
            switch (type) {
                case ClientType.Web:
                    client = "";
                    break;
                case ClientType.Windows:
                case ClientType.MAC:
                    client = "";
                    break;
                case ClientType.REST:
                    client = "";
                    break;
                default:
                    client = "";
                    break;
            }

            // The client label is put into the kickout_content string with String.format.
            EasyAlertDialogHelper.showOneButtonDiolag(this,
                    getString(R.string.kickout_notify),
                    String.format(getString(R.string.kickout_content), client), getString(R.string.ok), false, null);
        }
    }

    private void initViews() {
        // 版本
        TextView versionTextView = (TextView) findView(R.id.versionTextView);
        // Null-checked, so the call is skipped when findView returns null.
        if (versionTextView != null) {
            versionTextView.setText("");
        }

        // 微信登录
        findView(R.id.wxLoginView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByWeixin();
            }
        });

        // 找回密码
        findView(R.id.retrieveView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetrieveActivity.start(LoginActivity.this);
            }
        });

        // 立即注册
        findView(R.id.registerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterDialog();
            }
        });

        // 清除帐号
        clearView = findView(R.id.clearView);
        // Hidden at first; inputWatcher shows it once the account field has text.
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires inputWatcher, which disables login and hides this button
                // again.
                if (mobileEditText != null) {
                    mobileEditText.getText().clear();
                }
            }
        });

        // 登录按钮
        loginView = findView(R.id.loginView);
        // Disabled until inputWatcher finds a non-empty account and a password that InputValidator
        // accepts.
        loginView.setEnabled(false);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByAccount();
            }
        });

        // 初始化帐号/密码
        mobileEditText = (EditText) findView(R.id.mobileEditText);

        passwordEditText = (EditText) findView(R.id.passwordEditText);
        // Both fields share one watcher, so an edit to either field rechecks both conditions.
        mobileEditText.addTextChangedListener(inputWatcher);
        passwordEditText.addTextChangedListener(inputWatcher);

        // 密码可见或隐藏
        passwordToggleView = (ImageView) findView(R.id.passwordToggleView);
        passwordToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper.INSTANCE.showOrHidePassword(passwordEditText, passwordToggleView);
            }
        });
        // ViewHelper sets up the password field and its toggle; each toggle click then goes
        // through showOrHidePassword.
        ViewHelper.INSTANCE.initEdit(passwordEditText, passwordToggleView);

        // 初始化帐号
        String account = PreferenceUtils.INSTANCE.getPrefString(this, PreferenceConstant.KEY_LOGIN_ACCOUNT, "");
        // Prefills the account saved by loginByAccount. Watchers are attached above, so setText
        // already runs inputWatcher: clearView shows when an account is stored, and login stays
        // off until a valid password is typed.
        mobileEditText.setText(account);
    }

    /**
     * 提示注册弹窗
     */
    private void showRegisterDialog() {
        // The positive button starts the same Weixin flow as the Weixin button; the negative
        // button only closes the dialog.
        new MaterialDialog.Builder(this)
                .title("")
                .content("目前仅支持使用微信授权登录来注册新的青柚帐号，授权成功后，您可以绑定一个手机号码并设置登录密码，请点击“确定”，进行微信授权登录。")
                .positiveText("")
                .positiveColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        loginByWeixin();
                    }
                })
                .negativeText("")
                .show();
    }

    /**
     * 用户名、密码监听
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The account only has to be non-empty here, with no trimming, while the password must
            // pass isValidPassword. Example: account "138" with a password that fails validation
            // gives login disabled and clearView visible.
            boolean hasAccount = mobileEditText.getText().length() > 0;
            boolean correctPassword = InputValidator.INSTANCE.isValidPassword(passwordEditText.getText().toString());

            boolean loginEnable = hasAccount && correctPassword;

            loginView.setEnabled(loginEnable);
            clearView.setVisibility(hasAccount ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * 登录
     */
    private void loginByAccount() {
        // 显示进度条
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling always disposes the Rx chain. The NIM request is aborted, and the
                // dialog dismissed, only when loginFuture is set, which is between loginNim() and
                // dismissProgress().
                loginDisposable.dispose();
                if (loginFuture != null) {
                    loginFuture.abort();
                    dismissProgress();
                }
            }
        }).setCanceledOnTouchOutside(false);

        // 帐号/密码
        final String account = mobileEditText.getText().toString().trim();
        // Both values are trimmed before sending, so surrounding spaces in the account field are
        // not sent.
        final String password = passwordEditText.getText().toString().trim();

        // loginByPassword emits a TgtProtocol; flatMap switches to getAccount() so one
        // subscription covers both requests, and bindUntilEvent ends it when the activity is
        // destroyed.
        loginDisposable = GuildRepository.INSTANCE.loginByPassword(account, password)
                .flatMap(new Function<TgtProtocol, ObservableSource<NimAccountProtocol>>() {
                    @Override
                    public ObservableSource<NimAccountProtocol> apply(TgtProtocol it) throws Exception {
                        // 初始化Tgt
                        HeaderInterceptor.Companion.clearCache();

                        // Clearing the cache and storing tgt happen before getAccount() is
                        // returned, so that request is made after both steps.
                        String tgt = it.getTgt();
                        // A null tgt leaves any previously stored value in place.
                        if (tgt != null) {
                            PreferenceUtils.INSTANCE.setPrefString(getApplicationContext(), PreferenceConstant.KEY_BASIC_TGT, tgt);
                        }

                        // 保存登录成功的用户名
                        PreferenceUtils.INSTANCE.setPrefString(getApplicationContext(), PreferenceConstant.KEY_LOGIN_ACCOUNT, account);

                        // 登录网易云信服务器
                        return PassportRepository.INSTANCE.getAccount();
                    }
                })
                .compose(this.<NimAccountProtocol>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<NimAccountProtocol>() {
                    @Override
                    public void accept(NimAccountProtocol it) throws Exception {
                        // String.valueOf turns a null field into the text "null", so loginNim
                        // always gets non-null strings.
                        String nimAccId = String.valueOf(it.getNimAccId());
                        String nimToken = String.valueOf(it.getNimToken());
                        // 登录接口
                        loginNim(nimAccId, nimToken);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure in either request overwrites the stored tgt with an empty
                        // string. The account saved inside flatMap stays saved if only
                        // getAccount() failed.
                        PreferenceUtils.INSTANCE.setPrefString(getApplicationContext(), PreferenceConstant.KEY_BASIC_TGT, "");
                        dismissProgress();
                        showError(throwable);
                    }
                });
    }

    /**
     * 微信登录
     */
    private void loginByWeixin() {
        // 第三方登录
        UMShareAPI api = UMShareAPI.get(this);
        // Without the Weixin app installed, a toast is shown and no authorization is attempted.
        boolean hasInstallWeixin = api.isInstall(this, SHARE_MEDIA.WEIXIN);
        if (!hasInstallWeixin) {
            Toast.makeText(this, "未安装微信应用！", Toast.LENGTH_SHORT).show();
        } else {
            api.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                    // 登录开启
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // The platform info map from the SDK goes straight to loginWithWeixinInfo.
                    loginWithWeixinInfo(data);
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                    Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 调用微信登录
     */
    private void loginWithWeixinInfo(Map<String, String> dataMap) {
        // Same cancel handling as loginByAccount: dispose the chain, and abort the NIM request
        // only if loginFuture is set.
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginDisposable.dispose();
                if (loginFuture != null) {
                    loginFuture.abort();
                    dismissProgress();
                }
            }
        }).setCanceledOnTouchOutside(false);

        // Missing keys in the map become the text "null" through String.valueOf, not null.
        final String openId = String.valueOf(dataMap.get("openid"));
        final String accessToken = String.valueOf(dataMap.get("access_token"));
        final String unionId = String.valueOf(dataMap.get("unionid"));
        // Same chain as the password path, but no account is saved to KEY_LOGIN_ACCOUNT.
        loginDisposable = PassportRepository.INSTANCE.weixinLogin(openId, unionId, accessToken)
                .flatMap(new Function<TgtProtocol, ObservableSource<NimAccountProtocol>>() {
                    @Override
                    public ObservableSource<NimAccountProtocol> apply(TgtProtocol it) throws Exception {
                        // 初始化Tgt
                        HeaderInterceptor.Companion.clearCache();

                        String tgt = it.getTgt();
                        if (tgt != null) {
                            PreferenceUtils.INSTANCE.setPrefString(getApplicationContext(), PreferenceConstant.KEY_BASIC_TGT, tgt);
                        }

                        // 登录网易云信服务器
                        return PassportRepository.INSTANCE.getAccount();
                    }
                })
                .compose(this.<NimAccountProtocol>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<NimAccountProtocol>() {
                    @Override
                    public void accept(NimAccountProtocol it) throws Exception {
                        String nimAccId = String.valueOf(it.getNimAccId());
                        String nimToken = String.valueOf(it.getNimToken());
                        // 登录接口
                        loginNim(nimAccId, nimToken);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        PreferenceUtils.INSTANCE.setPrefString(getApplicationContext(), PreferenceConstant.KEY_BASIC_TGT, "");
                        dismissProgress();
                        // A ServerException with code "-1" sends the user to BindMobileActivity
                        // with the three Weixin values and closes this screen; any other error is
                        // shown here.
                        if (throwable instanceof ServerException && TextUtils.equals(((ServerException) throwable).getCode(), "-1")) {
                            // 跳转到绑定手机号码
                            BindMobileActivity.Companion.start(LoginActivity.this, unionId, openId, accessToken);
                            LoginActivity.this.finish();
                        } else {
                            showError(throwable);
                        }
                    }
                });
    }

    /**
     * 调用Nim登录
     */
    private void loginNim(final String account, final String password) {
        // The future is stored so the progress dialog's cancel listener can abort this request.
        loginFuture = NimUIKit.login(new LoginInfo(account, password), new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                // The LoginInfo is passed on, but onLoginSuccess stores the captured account and
                // password, not fields of that object.
                onLoginSuccess((LoginInfo) param);
            }

            // Order on success: close progress, set the app account, save the NIM credentials,
            // configure notifications, open MainActivity, then finish this screen.
            public void onLoginSuccess(LoginInfo loginInfo) {
                LogUtil.i(TAG, "login success");
                dismissProgress();

                AppUtils.setAccount(account);

                // 保存登录成功的帐号和密码
                saveAccount(account, password);

                // 配置通知栏
                configNotification();

                MainActivity.start(LoginActivity.this, null);

                finish();
            }

            @Override
            public void onFailed(int code) {
                dismissProgress();
                // 302 and 404 share the login_failed message and 408 has its own; any other code
                // is shown with the numeric code at the end of the text.
                if (code == 302 || code == 404) {
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else if (code == 408) {
                    Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "" + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // Long toast, then progress dismissed, which also clears loginFuture.
                Toast.makeText(LoginActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        });
    }

    /**
     * 配置通知栏
     */
    private void configNotification() {
        // 初始化消息提醒配置
        NIMClient.toggleNotification(NotificationSettings.isNotificationEnabled());

        // init statusBarNotificationConfig
        StatusBarNotificationConfig config = NotificationSettings.getStatusBarConfig();
        // With no stored config, the default is created and saved so later reads find it.
        if (config == null) {
            config = AppUtils.defaultStatusBarConfig();
            NotificationSettings.saveStatusBarConfig(config);
        }

        // 更新config
        NIMClient.updateStatusBarNotificationConfig(config);
    }

    // function
    private void dismissProgress() {
        // Clearing loginFuture makes the cancel listener skip the abort and dismiss branch for a
        // request that has already ended.
        loginFuture = null;
        DialogMaker.dismissProgressDialog();
    }

    // 用户账号信息存储
    private void saveAccount(String account, String token) {
        // Stores the NIM account id and the NIM token, the password argument of loginNim, in
        // AccountStore.
        AccountStore.saveNimAccId(account);
        AccountStore.saveNimToken(token);
    }
}
