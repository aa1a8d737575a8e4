/*
 * Base screen for the app. It registers with the default EventBus for its lifetime, builds the
 * toolbar from ToolBarOptions and keeps one non-cancelable ProgressDialog. It runs Observable
 * requests that show that dialog, unsubscribe on DESTROY and route failures through handleError.
 * Errors become a tip string through ErrorHelper, except InvalidLoginException, which opens
 * LoginInvalidDialog instead of a toast. The many show, dismiss and error method pairs are aliases
 * that reach showLoading, hideLoading or handleError.
 */
package cn.ixdeno.guild;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import cn.ixdeno.guild.dialog.LoginInvalidDialog;
import cn.ixdeno.guild.exception.InvalidLoginException;
import cn.ixdeno.guild.retrofit.http.ErrorHelper;

import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * 界面基类：标题栏、加载框、错误提示与 EventBus 注册。
 */
public class BaseActivity extends RxAppCompatActivity {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 没有订阅方法的界面注册会抛异常，忽略即可
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog before the window goes away, so no dialog is left attached to a
        // destroyed activity.
        hideLoading();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // 标题栏

    public void setToolBar(int toolBarId, ToolBarOptions options) {
        Toolbar toolbar = findView(toolBarId);
        setSupportActionBar(toolbar);
        // titleId wins over titleString; with neither set, the activity keeps its own title.
        if (options.titleId != 0) {
            setTitle(options.titleId);
        } else if (options.titleString != null) {
            setTitle(options.titleString);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Subclasses override displayHomeAsUpEnabled to drop the up arrow; MainActivity
            // returns false.
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
        }
        // The navigation icon behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    // 加载框

    public void showLoading() {
        // A request started while finishing shows no dialog; a later hideLoading finds none
        // showing and does nothing.
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused; setCancelable(false) stops the back key from
        // closing it while a request runs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Overlapping requests share one dialog, and the first result to arrive hides it for all
        // of them.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showLoadingDialog() {
        showLoading();
    }

    public void loadingDialogDismiss() {
        hideLoading();
    }

    public void showProgressDialog() {
        showLoading();
    }

    public void dismissProgressDialog() {
        hideLoading();
    }

    public void dialogShow() {
        showLoading();
    }

    public void dialogDismiss() {
        hideLoading();
    }

    /**
     * 显示加载框发出请求, 直到界面销毁; 结果交给 onResult, 错误交给 handleError.
     */
    protected <T> void request(Observable<T> request, final Consumer<T> onResult) {
        showLoading();
        // bindUntilEvent(DESTROY) ends the subscription when the screen is destroyed, so neither
        // callback runs on a dead activity; onDestroy hides the dialog in that case.
        request.compose(this.<T>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<T>() {
            @Override
            public void accept(T result) throws Exception {
                // The dialog is hidden before onResult runs, so a callback that finishes the
                // screen or starts another request finds it closed.
                hideLoading();
                onResult.accept(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                hideLoading();
                handleError(throwable);
            }
        });
    }

    // 错误处理

    public void handleError(Throwable throwable) {
        // ErrorHelper turns the throwable into the tip text that showErrorMessage toasts.
        handleErrorWithTip(throwable, ErrorHelper.Companion.getInstance().checkError(throwable));
    }

    public void handleErrorWithTip(Throwable throwable, String tip) {
        // An invalid login gets the dialog, and the tip is not shown.
        if (throwable instanceof InvalidLoginException) {
            new LoginInvalidDialog(this).show();
        } else {
            showErrorMessage(tip);
        }
    }

    public void showError(Throwable throwable) {
        handleError(throwable);
    }

    public void onApiError(Throwable throwable) {
        handleError(throwable);
    }

    public void checkError(Throwable throwable) {
        handleError(throwable);
    }

    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
