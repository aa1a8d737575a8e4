/*
 * Hosts a web page inside the app and adds payment, ticketed login, sharing and in-app forwarding
 * around it. Every link the page follows goes through one URL hook. Wallet-pay URLs open a native
 * order and password popup, internal-scheme URLs open the share sheet, and configured hosts get a
 * service ticket appended before loading. Each page load resets the share fields; the page itself
 * can then fill them in through a JavaScript call or a JavaScript bridge. Those fields drive the
 * share popup, clipboard copy and forwarding to a chat contact or group. The forward flow finishes
 * in onActivityResult and then sendShareMessage.
 */
package cn.ixdeno.guild;

import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdeno.guild.bean.ShareInfoBean;
import cn.ixdeno.guild.contact.PreferenceConstant;
import cn.ixdeno.guild.contact.RequestHttpURL;
import cn.ixdeno.guild.repository.WalletRepository;
import cn.ixdeno.guild.retrofit.http.ApiFactory;
import cn.ixdeno.guild.util.ErrorReporter;
import cn.ixdeno.guild.util.PreferenceUtils;
import cn.ixdeno.guild.util.ToastUtils;
import cn.ixdeno.guild.protocol.OrderInfoProtocol;
import cn.ixdeno.guild.protocol.SystemConfigProtocol;
import cn.ixdeno.guild.session.attachment.ShareAttachment;
import cn.ixdeno.guild.widget.SharePopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.trello.rxlifecycle2.android.ActivityEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import razerdp.basepopup.BasePopupWindow;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that wraps a single WebView. The share fields (shareDesc, shareTitle, shareLink,
 * shareImgUrl, shareType, showShare) are shared state, written by the WebView callbacks and the JS
 * bridge, and read when sharing or forwarding.
 */
public class BaseWebActivity extends BaseActivity {

    /**
     * Intent extra key for the first URL to load; onCreate reads it into requestUrl.
     */
    public static final String EXTRA_REQUEST_URL = "request_url";

    /**
     * Intent extra key; when true, onCreate fetches a service ticket for requestUrl before the
     * first load.
     */
    public static final String EXTRA_VALIDATE_LOGIN = "request_validate_login";

    /**
     * Intent extra key declared with the others; onCreate reads only the two extras above.
     */
    public static final String EXTRA_SHOW_SHARE = "request_show_share";

    /**
     * 转发给联系人  请求码
     */
    private static final int REQUEST_FORWARD_PERSON = 1;

    /**
     * 转发给群聊
     */
    private static final int REQUEST_FORWARD_TEAM = 2;

    /**
     * 页面内部调用的协议头
     */
    private static final String INTERNAL_SCHEME = "lanx-internal://";

    /**
     * 分享的 action
     */
    private static final String ACTION_SHARE_SN = "shareToSN";

    /**
     * First URL from the intent. It is also the service passed to requestTicketAndLoad and the
     * initial share link and description.
     */
    private String requestUrl = "";

    /**
     * Copied from EXTRA_VALIDATE_LOGIN in onCreate; it chooses between requestTicketAndLoad and
     * loadRequestUrl for a fresh start.
     */
    private boolean validateLogin = false;

    /**
     * Whether the share button should be visible. onPageStarted resets it to true and
     * parseShareInfo sets it from the page's "show_share" flag.
     */
    private boolean showShare = true;

    /**
     * May be null if the layout lacks the view, so every use is null-checked.
     */
    private ProgressBar progressBar;

    /**
     * Set to null in onDestroy; async callbacks check for null before calling loadUrl.
     */
    private WebView webView;

    /**
     * Holds the most recent ticket call, from either ticket method, so onDestroy can cancel a
     * pending one. A second request replaces the reference to the first.
     */
    private Call<String> ticketRequest;

    /**
     * Shows the host of the last http/https link that was intercepted.
     */
    private TextView sourceTextView;

    /**
     * Toolbar image used as the share button; parseShareInfo toggles its visibility.
     */
    private ImageView shareButton;

    //---------分享相关----------
    private String shareDesc, shareTitle, shareLink;

    /**
     * Image for shared links and image shares. It comes from the page's share JSON or the first
     * <img> via JsBridge.firstImg, and is cleared on every page start.
     */
    private String shareImgUrl;

    /**
     * "1" means text, "2" means image, "3" means link card; sendShareMessage switches on it. A
     * missing value defaults back to "3".
     */
    private String shareType = "3";

    /**
     * Opens the page without fetching a login ticket first.
     */
    public static void start(Context context, String requestUrl) {
        start(context, requestUrl, false);
    }

    /**
     * Packs the URL and login-validation flag as extras and starts the activity from the given
     * context.
     */
    public static void start(Context context, String requestUrl, boolean validateLoginState) {
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra(BaseWebActivity.EXTRA_REQUEST_URL, requestUrl);
        intent.putExtra(EXTRA_VALIDATE_LOGIN, validateLoginState);
        context.startActivity(intent);
    }

    /**
     * Binds the views and configures the WebView. It installs the URL-routing client and the
     * chrome client that feed progress, title and share info back into the activity fields. The
     * bundle parameter is not read here; onCreate restores state after this call.
     */
    private void initWebView(Bundle bundle) {

        // Bound via findView and null-checked on use, so a layout without this view still works.
        this.sourceTextView = findView(R.id.webSourceTextView);

        this.progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);

        // 初始化webView控件
        webView = (WebView) findViewById(R.id.content_webView);

        // 设置访问缓存模式
        final WebSettings settings = webView.getSettings();
        // Every load goes to the network, so pages that depend on a ticket or cookie are not
        // served stale.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 修改UA

        String userAgentExtra = " LanxGuild/1.4.4";
        // Appends an app marker to the default UA so the server side can detect the embedded
        // browser.
        settings.setUserAgentString(settings.getUserAgentString() + userAgentExtra);

        // 支持缩放
        settings.setSupportZoom(true);

        // JavaScript is required for the bridge, the injected first-image call and the share-info
        // call in onPageFinished.
        settings.setJavaScriptEnabled(true);
        // 启用内置缩放控件, 但不显示缩放按钮
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Together with overview mode, lays the page out at its declared viewport width and zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The name "local_obj" must match the window.local_obj.firstImg call injected in
        // onPageFinished.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");

        // All navigations go through shouldOverrideUrlLoading, which always returns true. The
        // WebView therefore never follows a link by itself; each branch loads, redirects or drops
        // it explicitly.
        webView.setWebViewClient(new WebViewClient() {

            // url拦截
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // newUrl is the decoded form used for prefix matching and JSON extraction. The raw
                // url is still used for Uri parsing and actual loading.
                String newUrl = url;
                try {
                    // URLDecoder turns '+' into a space, so literal pluses are escaped first to
                    // survive. For example, "a+b" becomes "a%2Bb" and then decodes back to "a+b".
                    // On failure newUrl stays undecoded.
                    newUrl = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                // Updates the source caption for web links before routing. Custom schemes leave
                // the previous host text in place.
                if (sourceTextView != null) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                        sourceTextView.setText("网页由 " + uri.getHost() + " 提供");
                    }
                }

                // 尝试拦截 支付
                if (newUrl != null && newUrl.startsWith(RequestHttpURL.WALLET_PAY_URL)) {

                    // The text after the pay prefix must be a JSON object. Any parse or cast
                    // failure falls to the catch below, and no popup is shown.
                    try {
                        // Final so the order-info callback can pass the same parameters on to
                        // showPayPopup. submitPayPassword later reads client_id, sign and
                        // timestamp from them.
                        final Map<String, String> paramMap = new HashMap<>();
                        // Strips every occurrence of the prefix, not just the leading one, and
                        // parses the remainder. For example, PREFIX + {"client_id":"c","sign":"s"}
                        // yields a two-entry map.
                        JSONObject object = (JSONObject) JSONObject.parse(newUrl.replace(RequestHttpURL.WALLET_PAY_URL, ""));
                        // Each value is stored as a string via getString, so numeric fields such
                        // as timestamps become their text form.
                        for (String key : object.keySet()) {
                            paramMap.put(key, object.getString(key));
                        }
                        // The loading indicator stays up until one of the two subscriber callbacks
                        // runs.
                        BaseWebActivity.this.showLoading();
                        // bindUntilEvent(DESTROY) drops the result if the activity is destroyed
                        // first, so the popup is never shown on a dead activity.
                        WalletRepository.INSTANCE.getOrderInfo(paramMap).compose(BaseWebActivity.this.<OrderInfoProtocol>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<OrderInfoProtocol>() {
                            @Override
                            public void accept(OrderInfoProtocol orderInfoProtocol) throws Exception {
                                BaseWebActivity.this.hideLoading();
                                // A successful lookup opens the native payment popup with the
                                // order data and the original URL parameters.
                                showPayPopup(orderInfoProtocol, paramMap);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                BaseWebActivity.this.hideLoading();
                                // Errors close the loader and go through the base activity's error
                                // display.
                                BaseWebActivity.this.showError(throwable);
                            }
                        });
                    } catch (Exception e) {
                        // The failing URL itself is reported as the exception message, so
                        // malformed pay links can be diagnosed.
                        ErrorReporter.instance.report(BaseWebActivity.this, new RuntimeException(newUrl));
                    }

                }
                // 拦截 内部分享
                else if (newUrl != null && newUrl.startsWith(INTERNAL_SCHEME)) {
                    // The payload after the scheme is JSON with a "type" field. Only "shareToSN"
                    // does anything; other types and null objects are ignored.
                    try {
                        // replace removes every copy of the scheme text, not only the leading one.
                        JSONObject object = JSON.parseObject(newUrl.replace(INTERNAL_SCHEME, ""));
                        if (object != null && TextUtils.equals(ACTION_SHARE_SN, object.getString("type"))) {
                            // Lets page script open the same share sheet as the toolbar button.
                            showShareDialog();
                        }
                    } catch (Exception e) {
                        // Same reporting as the pay branch: the raw URL is wrapped in a
                        // RuntimeException.
                        ErrorReporter.instance.report(BaseWebActivity.this, new RuntimeException(newUrl));
                    }
                } else {
                    // Parses the undecoded url so the scheme and host match what will actually be
                    // loaded.
                    Uri uri = Uri.parse(url);
                    if (TextUtils.equals("http", uri.getScheme()) || TextUtils.equals("https", uri.getScheme())) {

                        // Navigating resets the share target to the new address until the page
                        // supplies its own share info.
                        shareLink = url;
                        shareDesc = url;

                        // Stays false unless a configured prefix matches, so a missing or broken
                        // config simply loads the URL directly.
                        boolean needTicket = false;

                        // 系统配置中列出的地址需要先获取 ticket 再加载
                        try {
                            // System config is a JSON string cached in preferences; an empty
                            // default means nothing is configured.
                            String systemConfigJson = PreferenceUtils.instance.getPrefString(BaseWebActivity.this, PreferenceConstant.KEY_CONFIG_SYSTEM, "");
                            // If the stored config is empty or invalid, this or the next call
                            // throws, and the catch leaves needTicket false.
                            SystemConfigProtocol systemConfigProtocol = new Gson().fromJson(systemConfigJson, SystemConfigProtocol.class);
                            String[] needTicketUrls = systemConfigProtocol.getUrls();
                            // A config without a "urls" list behaves like an empty list.
                            if (needTicketUrls == null) {
                                needTicketUrls = new String[]{};
                            }
                            // Stops at the first matching prefix; the order of entries does not
                            // change the result.
                            for (String item : needTicketUrls) {
                                if (matchesUrlPrefix(url, item)) {
                                    needTicket = true;
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        // Ticketed URLs are loaded later from the ticket callback, so nothing is
                        // loaded here yet.
                        if (needTicket) {
                            String scheme = uri.getScheme();
                            String host = uri.getHost();
                            loadWithTicket(scheme + "://" + host, url);
                        } else {
                            // Because this method returns true, the URL must be loaded explicitly
                            // here, or navigation would stop.
                            view.loadUrl(url);
                        }
                    } else {
                        // Non-web schemes are handed to whatever app can view them. If none can,
                        // the exception is swallowed and the link does nothing.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            BaseWebActivity.this.startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Always consumes the navigation; every branch above has already loaded,
                // redirected or dropped the URL.
                return true;
            }

            // Runs before each page load. It resets the per-page share state to defaults so values
            // from the previous page are not reused.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Image, type and visibility are reset, but shareLink, shareDesc and shareTitle
                // keep their last values until the URL hook, title callback or share JSON replace
                // them.
                shareImgUrl = null;
                shareType = "3";
                showShare = true;
            }

            // After the page loads, it collects share data in two steps: first the first image's
            // URL, then the page's own share description.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Calls back into JsBridge.firstImg on the "local_obj" object with the src of the
                // first <img>. If the page has no images, the script throws inside the page and
                // shareImgUrl stays null.
                view.loadUrl("javascript:window.local_obj.firstImg(document.getElementsByTagName('img')[0].src);");
                // evaluateJavascript exists only from KitKat on; older devices use the alert path
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Calls the page-defined onMenuShareAppMessage() and hands the serialised
                    // result to parseShareInfo. If the page lacks that function, the value does
                    // not parse, and the defaults stay in place.
                    view.evaluateJavascript("javascript:onMenuShareAppMessage()", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleShareInfo((String) value);
                        }

                        public void handleShareInfo(String info) {
                            parseShareInfo(info);
                        }
                    });
                } else {
                    // Pre-KitKat fallback. The share object is stringified into an alert, which
                    // onJsAlert intercepts and parses instead of showing.
                    view.loadUrl("javascript:alert(JSON.stringify(onMenuShareAppMessage()))");
                }
            }

            // Cancelling the handler stops the load of the page that raised the certificate error.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

        });

        // Chrome client that forwards load progress to the progress bar, records the page title
        // and intercepts alerts that carry share data.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

            // Stores the page title as the share title. It shows it in the toolbar unless the
            // title is just part of the address, such as when a page without a <title> reports its
            // URL.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                shareTitle = title;
                // getUrl can differ from the URL that triggered the title if another navigation
                // has already started.
                String currentUrl = view.getUrl();
                // 标题只是地址的一部分时不显示
                if (!currentUrl.contains(title)) {
                    BaseWebActivity.this.setTitle(title);
                }
            }

            // Alerts carry the share JSON on pre-KitKat devices. For example, the alert text
            // {"title":"T","type":"1"} updates the share fields and shows no dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Any alert is parsed. Ordinary alerts fail to parse and leave the share fields
                // unchanged.
                boolean parseSuccess = parseShareInfo(message);
                // The result is confirmed in both cases so the page's script continues past the
                // alert.
                result.confirm();
                // Returning true marks the alert as handled and suppresses the dialog. Otherwise
                // the default WebView handling decides.
                return parseSuccess || super.onJsAlert(view, url, message, result);

            }
        });
    }

    private static boolean matchesUrlPrefix(String url, String prefix) {
        // An empty or null prefix never matches, so blank config entries cannot make every URL
        // need a ticket.
        if (TextUtils.isEmpty(prefix) || url == null || !url.startsWith(prefix)) {
            return false;
        }
        // If the prefix already ends with a separator, startsWith alone proves the boundary.
        if (url.length() == prefix.length() || prefix.endsWith("/")) {
            return true;
        }
        // Safe to index: url is strictly longer than the prefix at this point.
        char next = url.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Reads the share JSON from the page into the share fields and returns whether it parsed.
     * Fields absent from the JSON become null, except type (default "3") and show_share (default
     * true). The share button is refreshed on both outcomes.
     */
    private boolean parseShareInfo(String message) {
        // Stays true whenever the message parses to a JSON object, even if that object has none of
        // the expected keys.
        boolean parseSuccess = true;
        JSONObject jsonObject = null;
        try {
            // Bad or non-object JSON is swallowed; jsonObject stays null and the method reports
            // failure.
            jsonObject = JSON.parseObject(message);
        } catch (Exception ignored) {
        }
        if (jsonObject != null) {
            String shareTypeForThis = jsonObject.getString("type");
            // A missing "type" falls back to "3", so sendShareMessage still has a matching case.
            shareType = shareTypeForThis != null ? shareTypeForThis : "3";
            shareImgUrl = jsonObject.getString("imgUrl");
            shareDesc = jsonObject.getString("desc");
            shareLink = jsonObject.getString("link");
            shareTitle = jsonObject.getString("title");
            // getBoolean returns null when the key is absent, and null falls back to showing the
            // share button.
            Boolean showShareForThis = jsonObject.getBoolean("show_share");
            showShare = showShareForThis != null ? showShareForThis : true;
        } else {
            parseSuccess = false;
        }

        // On a failed parse this still applies the current showShare, which onPageStarted set to
        // true.
        if (shareButton != null) {
            shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);
        }

        return parseSuccess;
    }

    /**
     * Builds and shows a full-screen, two-pane payment popup. One pane shows the order, the other
     * takes a six-digit password. Filling the last digit submits the password together with the
     * original URL parameters.
     */
    private void showPayPopup(final OrderInfoProtocol orderInfoProtocol, final Map<String, String> params) {

        // BasePopupWindow subclass. Its hooks set the animated view, the show animation, the
        // tap-to-dismiss area and the content, and its private helpers drive the digit keypad.
        final BasePopupWindow payPopup = new BasePopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

            // Six single-character boxes that together hold the password, filled from left to
            // right.
            private TextView pwdDigit1, pwdDigit2, pwdDigit3, pwdDigit4, pwdDigit5, pwdDigit6;

            @Override
            public View initAnimaView() {
                return getPopupWindowView().findViewById(R.id.content_layout);
            }

            @Override
            protected Animation initShowAnimation() {
                return getDefaultAlphaAnimation();
            }

            @Override
            public View getClickToDismissView() {
                return getPopupWindowView();
            }

            // Inflates the popup. It starts on the order pane with the password pane INVISIBLE, so
            // both keep their layout space while only one is shown.
            @Override
            public View onCreatePopupView() {

                // One layout holds both panes, the keypad and the order fields that are filled at
                // the end of this method.
                View view = createPopupById(R.layout.popupwindow_wallet_recharge);
                final View orderInfoLayout = view.findViewById(R.id.orderInfoLayout);
                final View payPasswordLayout = view.findViewById(R.id.payPasswordLayout);

                // Starting state is the order summary; the pay button below switches to the
                // password pane.
                orderInfoLayout.setVisibility(View.VISIBLE);
                payPasswordLayout.setVisibility(View.INVISIBLE);

                // Moves from the order summary to password entry.
                view.findViewById(R.id.to_pay_password_textView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        orderInfoLayout.setVisibility(View.INVISIBLE);
                        payPasswordLayout.setVisibility(View.VISIBLE);

                    }
                });

                // Closing from the order pane dismisses the whole popup.
                view.findViewById(R.id.orderInfoCloseImageView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getPopupWindow().dismiss();
                    }
                });

                // Closing from the password pane returns to the order summary without clearing
                // digits already entered.
                view.findViewById(R.id.payPasswordCloseImageView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderInfoLayout.setVisibility(View.VISIBLE);
                        payPasswordLayout.setVisibility(View.INVISIBLE);
                    }
                });

                // The ten keypad keys each call inputDigit with their own value.
                final TextView key_0 = view.findViewById(R.id.recharge_key_0);
                final TextView key_1 = view.findViewById(R.id.recharge_key_1);
                final TextView key_2 = view.findViewById(R.id.recharge_key_2);
                final TextView key_3 = view.findViewById(R.id.recharge_key_3);
                final TextView key_4 = view.findViewById(R.id.recharge_key_4);
                final TextView key_5 = view.findViewById(R.id.recharge_key_5);
                final TextView key_6 = view.findViewById(R.id.recharge_key_6);
                final TextView key_7 = view.findViewById(R.id.recharge_key_7);
                final TextView key_8 = view.findViewById(R.id.recharge_key_8);
                final TextView key_9 = view.findViewById(R.id.recharge_key_9);
                key_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(0);
                    }
                });
                key_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(1);
                    }
                });
                key_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(2);
                    }
                });
                key_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(3);
                    }
                });
                key_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(4);
                    }
                });
                key_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(5);
                    }
                });
                key_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(6);
                    }
                });
                key_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(7);
                    }
                });
                key_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(8);
                    }
                });
                key_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDigit(9);
                    }
                });
                // Delete removes the most recent digit; see deleteDigit.
                view.findViewById(R.id.recharge_key_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDigit();
                    }
                });

                // The digit boxes are stored in the popup's fields so inputDigit and deleteDigit
                // can reach them after this method returns.
                pwdDigit1 = view.findViewById(R.id.recharge_pwd_digit1);
                pwdDigit2 = view.findViewById(R.id.recharge_pwd_digit2);
                pwdDigit3 = view.findViewById(R.id.recharge_pwd_digit3);
                pwdDigit4 = view.findViewById(R.id.recharge_pwd_digit4);
                pwdDigit5 = view.findViewById(R.id.recharge_pwd_digit5);
                pwdDigit6 = view.findViewById(R.id.recharge_pwd_digit6);

                // Password input type on each box masks the entered digit.
                pwdDigit1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdDigit2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdDigit3.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdDigit4.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdDigit5.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdDigit6.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                ((TextView) view.findViewById(R.id.payMoneyTextView)).setText("￥" + orderInfoProtocol.getAmount());
                ((TextView) view.findViewById(R.id.subjectTextView)).setText(orderInfoProtocol.getSubject());
                ((TextView) view.findViewById(R.id.payTypeTextView)).setText("云帆钱包账户");

                return view;
            }

            // Override adds nothing beyond the base implementation.
            @Override
            public void showPopupWindow(View contentView) {
                super.showPopupWindow(contentView);
            }

            // Clears the rightmost non-empty box. For example, with boxes holding 1,2,3 and three
            // empty boxes, box 3 is cleared. With all boxes empty it does nothing.
            private void deleteDigit() {
                if (!pwdDigit6.getText().toString().isEmpty()) {
                    pwdDigit6.setText("");
                } else if (!pwdDigit5.getText().toString().isEmpty()) {
                    pwdDigit5.setText("");
                } else if (!pwdDigit4.getText().toString().isEmpty()) {
                    pwdDigit4.setText("");
                } else if (!pwdDigit3.getText().toString().isEmpty()) {
                    pwdDigit3.setText("");
                } else if (!pwdDigit2.getText().toString().isEmpty()) {
                    pwdDigit2.setText("");
                } else if (!pwdDigit1.getText().toString().isEmpty()) {
                    pwdDigit1.setText("");
                }
            }

            // Writes the digit into the leftmost empty box. Filling box 6 submits the joined six
            // digits. Further keys are ignored while all six are full, and a delete plus one new
            // digit submits again.
            private void inputDigit(int digit) {
                if (pwdDigit1.getText().toString().isEmpty()) {
                    pwdDigit1.setText(String.valueOf(digit));
                } else if (pwdDigit2.getText().toString().isEmpty()) {
                    pwdDigit2.setText(String.valueOf(digit));
                } else if (pwdDigit3.getText().toString().isEmpty()) {
                    pwdDigit3.setText(String.valueOf(digit));
                } else if (pwdDigit4.getText().toString().isEmpty()) {
                    pwdDigit4.setText(String.valueOf(digit));
                } else if (pwdDigit5.getText().toString().isEmpty()) {
                    pwdDigit5.setText(String.valueOf(digit));
                } else if (pwdDigit6.getText().toString().isEmpty()) {
                    pwdDigit6.setText(String.valueOf(digit));

                    // Joins the boxes in order. For example, digits typed 1,2,3,4,5,6 give the
                    // password "123456".
                    StringBuffer pwdBuffer = new StringBuffer();
                    pwdBuffer.append(pwdDigit1.getText().toString())
                            .append(pwdDigit2.getText().toString())
                            .append(pwdDigit3.getText().toString())
                            .append(pwdDigit4.getText().toString())
                            .append(pwdDigit5.getText().toString())
                            .append(pwdDigit6.getText().toString());

                    // The popup's PopupWindow is passed so it can be dismissed after a successful
                    // payment.
                    submitPayPassword(pwdBuffer.toString(), orderInfoProtocol, params, getPopupWindow());
                }
            }
        };

        // Shows the popup; its content is built in onCreatePopupView.
        payPopup.showPopupWindow();

    }

    /**
     * Sends the password for the order. The popup is dismissed only on success, and the page moves
     * to the server's return URL if one is given. On error, the popup stays open and the error is
     * shown.
     */
    private void submitPayPassword(String pwd, OrderInfoProtocol orderInfoProtocol, Map<String, String> orderInfoParam, final PopupWindow popupWindow) {
        showLoading();
        // Request body combines the password, the order id from the lookup and the client_id, sign
        // and timestamp from the pay URL. A key missing from the URL is sent as null.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("password", pwd);
        paramMap.put("code", orderInfoProtocol.getOrderId());
        paramMap.put("client_id", orderInfoParam.get("client_id"));
        paramMap.put("sign", orderInfoParam.get("sign"));
        paramMap.put("timestamp", orderInfoParam.get("timestamp"));
        // Bound until DESTROY so a late response does not touch a destroyed activity or WebView.
        WalletRepository.INSTANCE.payOrder(paramMap).compose(this.<JsonObject>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Exception {

                BaseWebActivity.this.hideLoading();
                // The popup may already be closed by the user before the response arrives.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // A response without "return_url" leaves the current page in place.
                if (jsonObject.has("return_url")) {
                    final String returnUrl = jsonObject.get("return_url").getAsString();
                    BaseWebActivity.this.webView.loadUrl(returnUrl);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BaseWebActivity.this.hideLoading();
                BaseWebActivity.this.showError(throwable);
            }
        });
    }

    /**
     * Builds the toolbar and share button and reads the intent. It clears session cookies,
     * configures the WebView, then restores saved WebView state or starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);

        // Empty initial title; onReceivedTitle fills it from the page.
        NimToolBarOptions options = new NimToolBarOptions();
        options.titleString = "";
        setToolBar(R.id.toolbar, options);

        // The toolbar's right image view is reused as the share button; a layout without it leaves
        // sharing only to the page's internal scheme.
        shareButton = findView(R.id.action_bar_right_imageView);
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setImageResource(R.drawable.icon_actionbar_others);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog();
                }
            });
        }

        // The extras replace the field defaults only when an intent is present; a missing URL
        // extra leaves requestUrl null.
        Intent intent = getIntent();
        if (intent != null) {
            requestUrl = intent.getStringExtra(EXTRA_REQUEST_URL);
            validateLogin = intent.getBooleanExtra(EXTRA_VALIDATE_LOGIN, false);
        }

        // Until a page supplies share info, sharing uses the requested URL as both link and
        // description.
        shareLink = requestUrl;
        shareDesc = requestUrl;

        // The sync manager must be created before getInstance is used.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        // Drops session cookies so the page starts without a previous session's login.
        CookieManager.getInstance().removeSessionCookie();

        // Must run before the branch below, which uses webView.
        initWebView(savedInstanceState);

        // After recreation the saved WebView state supplies the page and history, so the URL is
        // not loaded again and no new ticket is requested.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // Ticket mode needs a server round trip before anything loads; the plain path skips
            // loading when no URL was given.
            if (validateLogin) {
                requestTicketAndLoad();
            } else if (!TextUtils.isEmpty(requestUrl)) {
                loadRequestUrl();
            }
        }
    }

    /**
     * Snapshots the current share fields into a ShareInfoBean and opens the share popup. Its
     * callbacks report results to the page, copy the link, reload the page or start forwarding.
     */
    private void showShareDialog() {

        // Values are copied when the sheet opens, so later page updates do not change an open
        // sheet.
        ShareInfoBean shareInfo = new ShareInfoBean();
        shareInfo.setContent(shareDesc);
        shareInfo.setTitle(shareTitle);
        shareInfo.setUrl(shareLink);
        shareInfo.setImageUrl(shareImgUrl);
        shareInfo.setType(shareType);

        SharePopupWindow popupWindow = new SharePopupWindow(this, shareInfo);
        popupWindow.setmItemClickListener(new SharePopupWindow.ItemClickListener() {

            // Cancelling is reported to the page as a failed share through its shareResult
            // function.
            @Override
            public void shareCancel() {
                // 分享结果返回给 js
                if (webView != null) {
                    webView.loadUrl("javascript:shareResult(false)");
                }
            }

            // Passes the boolean straight into the page's shareResult function, for example
            // shareResult(true).
            @Override
            public void shareResult(boolean success) {
                // 分享结果返回给 js
                if (webView != null) {
                    webView.loadUrl("javascript:shareResult(" + success + ")");
                }
            }

            // Handles the non-share actions: "copy", "refresh" and "inside" (forward within the
            // app). A null or unknown type does nothing.
            @Override
            public void itemClick(@Nullable String clickType) {
                // Copies the share link as it is when the item is clicked, not the snapshot in the
                // bean.
                if ("copy".equals(clickType)) {
                    // 复制链接
                    copyToClipboard(shareLink);
                } else if ("refresh".equals(clickType)) {
                    // 刷新页面
                    if (webView != null)
                        webView.reload();
                } else if ("inside".equals(clickType)) {
                    showForwardDialog();
                }
            }
        });
        popupWindow.showPopupWindow();
    }

    /**
     * Offers forwarding to a single contact or a single group. Each choice opens the contact
     * selector, and the result returns through onActivityResult with the matching request code.
     */
    private void showForwardDialog() {
        // Cancelable and dismissable by tapping outside, so closing it simply abandons forwarding.
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        // Person selector: buddies only, one selection, result under REQUEST_FORWARD_PERSON.
        alertDialog.addItem(getString(R.string.forward_to_person), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                final ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                option.title = "选择转发的人";
                option.type = ContactSelectActivity.ContactSelectType.BUDDY;
                option.multi = false;
                option.maxSelectNum = 1;
                NimUIKit.startContactSelector(BaseWebActivity.this, option, REQUEST_FORWARD_PERSON);
            }
        });
        // Group selector: teams only, one selection, result under REQUEST_FORWARD_TEAM.
        alertDialog.addItem(getString(R.string.forward_to_team), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                final ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                option.title = "选择转发的群";
                option.type = ContactSelectActivity.ContactSelectType.TEAM;
                option.multi = false;
                option.maxSelectNum = 1;
                NimUIKit.startContactSelector(BaseWebActivity.this, option, REQUEST_FORWARD_TEAM);

            }
        });
        // Shows the two-item dialog; nothing happens until an item is chosen.
        alertDialog.show();
    }

    /**
     * Puts text on the system clipboard as plain text and confirms with a toast. Empty or null
     * text only shows a warning toast.
     */
    private void copyToClipboard(String text) {
        // Null and empty both count as nothing to copy.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.instance.showShortToast(this, "未获取到需要的复制内容！");
        } else {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clip != null) {
                // A null label is passed; only the text matters.
                ClipData clipData = ClipData.newPlainText(null, text);
                clip.setPrimaryClip(clipData);
            }
            ToastUtils.instance.showShortToast(this, "已复制！");
        }
    }

    /**
     * Loads the intent URL as is, with no ticket.
     */
    private void loadRequestUrl() {
        webView.loadUrl(requestUrl);
    }

    /**
     * Requests a service ticket for the full requestUrl using the stored ticket-granting ticket,
     * then loads requestUrl with the ticket appended. A 404 means the login has expired; other
     * failures show a retry toast.
     */
    private void requestTicketAndLoad() {
        // An empty default is sent when no ticket-granting ticket is stored.
        String ticketGrantingTicket = PreferenceUtils.instance.getPrefString(this, PreferenceConstant.KEY_BASIC_TGT, "");
        final Map<String, String> data = new HashMap<>();
        // The whole requestUrl is the service here, unlike loadWithTicket, which uses only scheme
        // and host.
        data.put("service", requestUrl);
        // Kept in ticketRequest so onDestroy can cancel it.
        ticketRequest = ApiFactory.TicketService.getInstance().getService().requestServiceTicket(data, ticketGrantingTicket);
        ticketRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String urlWithTicket = BaseWebActivity.this.requestUrl.contains("?")
                            ? BaseWebActivity.this.requestUrl + "&ticket=" + response.body()
                            : BaseWebActivity.this.requestUrl + "?ticket=" + response.body();

                    if (webView != null) {
                        webView.loadUrl(urlWithTicket);
                    }
                } else {
                    // 404 from the ticket service is treated as an expired login and shown as an
                    // error message; other codes show a retry toast.
                    if (response.code() == 404) {
                        showErrorMessage("登录状态已过期，请重新登录.");
                    } else {
                        Toast.makeText(BaseWebActivity.this, "数据加载失败, 请稍候再试...", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Network failures show only a toast; nothing is loaded.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(BaseWebActivity.this, "数据加载失败, 请稍候再试...", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same ticket exchange as requestTicketAndLoad, used for link clicks. It asks for a ticket for
     * serviceBaseUrl (scheme and host) and appends it to the full clicked url. It also shows and
     * hides the loading indicator around the call.
     */
    private void loadWithTicket(String serviceBaseUrl, final String url) {
        // Every callback path below calls hideLoading, so the indicator cannot stay up after the
        // call ends.
        showLoading();
        String ticketGrantingTicket = PreferenceUtils.instance.getPrefString(this, PreferenceConstant.KEY_BASIC_TGT, "");
        final Map<String, String> data = new HashMap<>();
        // The service is the origin only, so one configured host shares one ticket service
        // regardless of path.
        data.put("service", serviceBaseUrl);
        ticketRequest = ApiFactory.TicketService.getInstance().getService().requestServiceTicket(data, ticketGrantingTicket);
        ticketRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden first so the indicator clears on both success and error responses.
                BaseWebActivity.this.hideLoading();
                if (response.isSuccessful()) {
                    // Same query-joining rule as requestTicketAndLoad: "&ticket=" if url already
                    // contains '?', otherwise "?ticket=".
                    String urlWithTicket = url.contains("?")
                            ? url + "&ticket=" + response.body()
                            : url + "?ticket=" + response.body();

                    if (webView != null) {
                        webView.loadUrl(urlWithTicket);
                    }
                } else {
                    // Same error mapping as requestTicketAndLoad: 404 means the login has expired.
                    if (response.code() == 404) {
                        showErrorMessage("登录状态已过期，请重新登录.");
                    } else {
                        Toast.makeText(BaseWebActivity.this, "数据加载失败, 请稍候再试...", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                BaseWebActivity.this.hideLoading();
                Toast.makeText(BaseWebActivity.this, "数据加载失败, 请稍候再试...", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resumes the WebView's timers and media along with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            this.webView.onResume();
        }
    }

    /**
     * Pauses the WebView with the activity so background pages stop their work.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Receives the contact selector result. It uses the first selected id and forwards to that
     * person or group for confirmation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty selection does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only the first id is used; the selector is limited to one anyway.
            ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
            if (selected != null && !selected.isEmpty()) {
                // The request code tells a person selection from a team selection; other codes are
                // ignored.
                switch (requestCode) {
                    case REQUEST_FORWARD_PERSON:
                        confirmSend(selected.get(0), SessionTypeEnum.P2P);
                        break;
                    case REQUEST_FORWARD_TEAM:
                        confirmSend(selected.get(0), SessionTypeEnum.Team);
                        break;
                }
            }
        }
    }

    /**
     * Asks for confirmation, showing the target's display name from the team or user provider, and
     * sends the share message only on the positive button.
     */
    private void confirmSend(final String id, final SessionTypeEnum type) {
        // The name lookup runs while the dialog is built, so the provider must already know the
        // selected id.
        new MaterialDialog.Builder(this)
                .title("确认发送")
                .content("确认发送给 " + (type == SessionTypeEnum.Team ? NimUIKit.getTeamProvider().getTeamById(id).getName()
                        : NimUIKit.getUserInfoProvider().getUserInfo(id).getName()) + "？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BaseWebActivity.this.sendShareMessage(id, type);
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Builds an IM message from the share fields according to shareType and sends it. It also
     * posts an IMMessageEvent so an open chat view can show the message. Types other than "1", "2"
     * and "3" send nothing.
     */
    private void sendShareMessage(String id, SessionTypeEnum type) {
        // shareType is never null here because parseShareInfo and onPageStarted always fall back
        // to "3".
        switch (shareType) {
            // Text share: the description becomes the message body.
            case "1": {
                // 文字
                IMMessage message = MessageBuilder.createTextMessage(id, type, shareDesc);
                // Sends the message to the chosen session.
                NIMClient.getService(MsgService.class).sendMessage(message, false);
                // Posts the sent message so an open chat view can show it.
                EventBus.getDefault().post(new MessageFragment.IMMessageEvent(id, message));
                break;
            }
            // Image share: the picture must first be downloaded to a local file.
            case "2": {

                // The message is built only when Glide delivers the file. If the download fails,
                // nothing is sent and no error is shown.
                Glide.with(this).download(shareImgUrl).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        // 图片消息
                        IMMessage message = MessageBuilder.createImageMessage(id, type, resource);
                        NIMClient.getService(MsgService.class).sendMessage(message, false);
                        EventBus.getDefault().post(new MessageFragment.IMMessageEvent(id, message));

                    }
                });
                break;
            }
            // Link share: a custom attachment carries the title, description, image and link.
            case "3": {
                // 分享链接
                ShareAttachment attachment = new ShareAttachment();
                attachment.setTitle(shareTitle);
                attachment.setDesc(shareDesc);
                attachment.setImgUrl(shareImgUrl);
                attachment.setLink(shareLink);
                // The attachment is sent as a custom message rather than plain text.
                IMMessage customMessage = MessageBuilder.createCustomMessage(id, type, attachment);
                NIMClient.getService(MsgService.class).sendMessage(customMessage, false);
                EventBus.getDefault().post(new MessageFragment.IMMessageEvent(id, customMessage));
                break;
            }
        }
    }

    /**
     * Cancels any pending ticket request and tears down the WebView, then nulls the field so late
     * callbacks skip their loads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops a late ticket response from loading into a destroyed WebView.
        if (ticketRequest != null && !ticketRequest.isCanceled()) {
            ticketRequest.cancel();
        }
        // The WebView is detached from its parent before destroy, and its cache and history are
        // cleared first.
        if (webView != null) {
            webView.stopLoading();
            // The parent can be null if the view was already detached.
            ViewGroup parent = (ViewGroup) (webView.getParent());
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            // true also clears disk-cached files, not only the in-memory cache.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            // Other methods check for null before using the field, so they become no-ops from
            // here.
            webView = null;
        }
    }

    /**
     * Saves the WebView's page and history so onCreate can restore them instead of reloading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null after onDestroy, in which case there is nothing to save.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * Lets the back key navigate the page history first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key's press is handled; all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // At the first page of the history, back falls through and closes the activity as
            // usual.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }

        }
        // Default handling for other keys and for back at the start of the history.
        return super.onKeyDown(keyCode, event);
    }

    public final class JsBridge {

        /**
         * Called by the script injected in onPageFinished with the first image's src. It stores
         * that src as the share image, replacing any value from the page's share JSON.
         */
        @JavascriptInterface
        public void firstImg(String url) {
            shareImgUrl = url;
        }

        /**
         * Logs whatever string the page passes; it does not change the share fields.
         */
        @JavascriptInterface
        public void onMenuShareAppMessage(String jsonString) {
            System.out.println("message = [" + jsonString + "]");
        }
    }

}
