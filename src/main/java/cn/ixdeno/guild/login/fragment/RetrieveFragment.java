/*
 * Runs the password-reset screen: the user enters a mobile number, gets an SMS code, and sets a
 * new password. Tapping the get-code text checks the number and opens a dialog that loads an image
 * code under a fresh random requestId. Typing four characters there stores graphicCode, closes the
 * dialog and sends the SMS request with both values. A successful send starts a 60-second
 * countdown that blocks new requests. Submitting checks the SMS code and, only if that succeeds,
 * changes the password and finishes the activity.
 */
package cn.ixdeno.guild.login.fragment;

import io.reactivex.ObservableSource;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdeno.guild.BaseFragment;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.repository.GuildRepository;
import cn.ixdeno.guild.util.InputValidator;
import cn.ixdeno.guild.util.KeyboardUtils;
import cn.ixdeno.guild.util.ViewHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.UUID;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.Nullable;

public class RetrieveFragment extends BaseFragment {


    /**
     * Starts disabled; textWatcher turns it on once all three fields hold usable input.
     */
    private Button submitButton;

    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView getCodeView;
    private ImageView passwordToggle;
    /**
     * Rebuilt on every get-code tap; the old one is dismissed first so dialogs never stack.
     */
    private MaterialDialog graphicDialog;
    /**
     * Created once in setupViews and reused for every send; start() restarts it from 60 seconds.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set to 32 hex characters, a random UUID with its dashes removed, each time an image code is
     * fetched. retrieveSendSms sends it with graphicCode, so it must belong to the image the user
     * read.
     */
    private String requestId = "";
    /**
     * The four characters typed in the image-code dialog, kept for sendSmsCode.
     */
    private String graphicCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_retrieve1;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void receiveParams(@Nullable Bundle params) {
        // setupViews calls getView(), so the fragment's view must already exist when this runs.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer so its callbacks stop writing to getCodeView after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Dismisses the dialog so its window does not outlive the fragment's view.
        if (graphicDialog != null && graphicDialog.isShowing()) {
            graphicDialog.dismiss();
        }
    }

    private void setupViews() {
        mobileEdit = (EditText)getView().findViewById(R.id.mobileEditText);
        codeEdit = (EditText)getView().findViewById(R.id.codeEditText);
        passwordEdit = (EditText)getView().findViewById(R.id.passwordEditText);
        getCodeView = (TextView) getView().findViewById(R.id.codeTextView);
        getCodeView.setEnabled(true);
        getCodeView.setText(R.string.get_verify_code);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGraphicDialog();
            }
        });

        // Counts down 60 s with a tick each second; the label shows whole seconds left, e.g. 42500
        // ms / 1000 = 42.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps the label disabled through the whole countdown, even if something enabled
                // it in the meantime.
                getCodeView.setEnabled(false);
                getCodeView.setText(getString(R.string.count_down_time, millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                // Re-enables requests when time runs out, with the retry wording rather than the
                // first-time label.
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.get_verify_code_retry);
            }
        };

        submitButton = (Button)getView().findViewById(R.id.nextButton);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });

        // One watcher serves all three fields, because the button depends on all of them together.
        mobileEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);

        passwordToggle = (ImageView)getView().findViewById(R.id.passwordToggle);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper.INSTANCE.showOrHidePassword(passwordEdit, passwordToggle);
            }
        });
    }

    /**
     * Checks the fields in a fixed order: empty mobile, mobile format, empty SMS code, then
     * password rule. The first failure shows a toast, focuses that field and stops. Passing all
     * checks starts the two chained network calls.
     */
    private void submitReset() {
        String mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(getContext(), "请输入手机号码！", Toast.LENGTH_SHORT).show();
            mobileEdit.requestFocus();
            return;
        }

        boolean isPhone = InputValidator.INSTANCE.isMobile(mobile);
        if (!isPhone) {
            Toast.makeText(getContext(), "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
            mobileEdit.requestFocus();
            return;
        }

        // The SMS code and password are trimmed before checking, but the mobile number is not.
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getContext(), R.string.input_hint_sms, Toast.LENGTH_SHORT).show();
            codeEdit.requestFocus();
            return;
        }

        final String password = passwordEdit.getText().toString().trim();
        if (!InputValidator.INSTANCE.isValidPassword(password)) {
            Toast.makeText(getContext(), R.string.input_hint_password, Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();
            return;
        }

        showLoading();
        // bindUntilEvent disposes the chain when the view is destroyed, so neither callback runs
        // against a dead view. flatMap runs the password change only after the SMS check emits,
        // and passes on the value it emitted. If either call fails, the flow goes straight to the
        // error consumer.
        GuildRepository.INSTANCE.retrieveCheckSms(mobile, code).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String verifyCode) throws Exception {
                        return GuildRepository.INSTANCE.retrieveChangePassword(mobile, verifyCode, password);
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String msg) throws Exception {
                hideLoading();
                // Shows the message returned by the password-change call, then closes the hosting
                // activity to leave the screen.
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                // getActivity() is null if the fragment has been detached by the time the response
                // arrives.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Hides the loading state first so the screen is not left blocked after a failed
                // check or change.
                hideLoading();
                RetrieveFragment.this.handleError(throwable);
            }
        });
    }

    /**
     * Runs the same mobile checks as submitReset before any image or SMS request, so no request is
     * sent for an invalid number.
     */
    private void showGraphicDialog() {
        String mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(getContext(), "请输入手机号码！", Toast.LENGTH_LONG).show();
            mobileEdit.requestFocus();
            return;
        }

        if (!InputValidator.INSTANCE.isMobile(mobile)) {
            Toast.makeText(getContext(), "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
            mobileEdit.requestFocus();
            return;
        }

        if (graphicDialog != null && graphicDialog.isShowing()) {
            graphicDialog.dismiss();
        }
        graphicDialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_graphic_verify_code, false).build();

        if (graphicDialog != null) {
            // The edit text holds the real input; the four text views only show one character
            // each.
            final EditText graphicEdit = (EditText) graphicDialog.getView().findViewById(R.id.inputEditText);
            final TextView digit1 = (TextView) graphicDialog.getView().findViewById(R.id.inputTextView1);
            final TextView digit2 = (TextView) graphicDialog.getView().findViewById(R.id.inputTextView2);
            final TextView digit3 = (TextView) graphicDialog.getView().findViewById(R.id.inputTextView3);
            final TextView digit4 = (TextView) graphicDialog.getView().findViewById(R.id.inputTextView4);

            View closeImageView = graphicDialog.getView().findViewById(R.id.closeImageView);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (graphicDialog != null) {
                        graphicDialog.dismiss();
                    }
                }
            });

            View inputLayout = graphicDialog.getView().findViewById(R.id.inputLayout);
            // Touching the input area brings up the keyboard for graphicEdit; returning true
            // consumes the touch.
            inputLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtils.showSoftInput(graphicEdit);
                    return true;
                }
            });

            graphicEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Splits the text across the four boxes, with blanks past its end; for example
                    // "a7" fills digit1 with "a", digit2 with "7", and clears digit3 and digit4.
                    String char1 = s.length() > 0 ? s.toString().substring(0, 1) : "";
                    String char2 = s.length() > 1 ? s.toString().substring(1, 2) : "";
                    String char3 = s.length() > 2 ? s.toString().substring(2, 3) : "";
                    String char4 = s.length() > 3 ? s.toString().substring(3, 4) : "";

                    if (digit1 != null) digit1.setText(char1);
                    if (digit2 != null) digit2.setText(char2);
                    if (digit3 != null) digit3.setText(char3);
                    if (digit4 != null) digit4.setText(char4);

                    // Only an exact length of four counts as complete. It then saves the code,
                    // closes the dialog and requests the SMS without any extra tap.
                    if (s.length() == 4) {
                        graphicCode = s.toString();
                        if (graphicDialog != null) {
                            graphicDialog.dismiss();
                        }

                        sendSmsCode();
                    }
                }
            });

            final ImageView verifyImageView = (ImageView) graphicDialog.getView().findViewById(R.id.verifyImageView);
            final View refreshImageView = graphicDialog.getView().findViewById(R.id.refreshImageView);

            refreshImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the button while a fetch is running so taps cannot start
                    // overlapping requests. The button is re-enabled on success and on error.
                    refreshImageView.setEnabled(false);
                    // A new requestId replaces the old one, so only the most recently loaded image
                    // is valid for sendSmsCode.
                    requestId = UUID.randomUUID().toString().replace("-", "");
                    GuildRepository.INSTANCE.getGraphicVerifyCode(requestId).compose(RetrieveFragment.this.<ResponseBody>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                            .subscribe(new Consumer<ResponseBody>() {
                                @Override
                                public void accept(ResponseBody responseBody) throws Exception {
                                    refreshImageView.setEnabled(true);
                                    // Decodes the response body into an image; if decoding fails,
                                    // setImageBitmap receives null and the view shows no image.
                                    Bitmap bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                                    if (verifyImageView != null) verifyImageView.setImageBitmap(bitmap);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    refreshImageView.setEnabled(true);
                                    handleError(throwable);
                                }
                            });
                }
            });

            graphicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Hides the keyboard the dialog opened; any exception from this is ignored so
                    // closing the dialog still succeeds.
                    Object inputMethodManager = graphicDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager instanceof InputMethodManager) {
                        try {
                            ((InputMethodManager) inputMethodManager).hideSoftInputFromWindow
                                    (graphicDialog.getCustomView().getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                    }
                }
            });

            graphicDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Shows the keyboard after a 200 ms delay, because the dialog window may still
                    // be gaining focus when onShow runs.
                    graphicDialog.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.showSoftInput(graphicEdit);
                        }
                    }, 200L);

                    // Loads the first image each time the dialog is shown, in the same way as the
                    // refresh button, including a new requestId.
                    refreshImageView.setEnabled(false);
                    requestId = UUID.randomUUID().toString().replace("-", "");
                    GuildRepository.INSTANCE.getGraphicVerifyCode(requestId).compose(RetrieveFragment.this.<ResponseBody>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                            .subscribe(new Consumer<ResponseBody>() {
                                @Override
                                public void accept(ResponseBody responseBody) throws Exception {
                                    refreshImageView.setEnabled(true);
                                    Bitmap bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                                    if (verifyImageView != null) verifyImageView.setImageBitmap(bitmap);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    refreshImageView.setEnabled(true);
                                    handleError(throwable);
                                }
                            });
                }
            });

            graphicDialog.show();
        }
    }

    /**
     * Repeats the mobile checks because the number is read again here, later than when the dialog
     * was opened.
     */
    private void sendSmsCode() {
        String mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(getContext(), "请输入手机号码！", Toast.LENGTH_LONG).show();
            mobileEdit.requestFocus();
            return;
        }

        if (!InputValidator.INSTANCE.isMobile(mobile)) {
            Toast.makeText(getContext(), "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
            mobileEdit.requestFocus();
            return;
        }

        showLoading();
        // Sends the number together with the requestId and graphicCode taken from the dialog, so
        // showGraphicDialog must have set both first.
        GuildRepository.INSTANCE.retrieveSendSms(mobile, requestId, graphicCode)
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new Consumer<String>() {
            @Override
            public void accept(String msg) throws Exception {
                hideLoading();
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                // Blocks new requests right away, before the timer's first tick, then starts the
                // countdown.
                getCodeView.setEnabled(false);
                countDownTimer.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
                handleError(throwable);
                // Re-enables the get-code text after a failure so the user can try again at once
                // without waiting for a countdown.
                getCodeView.setEnabled(true);
            }
        });
    }

    /**
     * Runs on every change in any of the three fields and checks all of them each time, not just
     * the one that changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button needs a non-empty mobile, a non-empty code and a password that passes
            // isValidPassword. Mobile format is only checked in submitReset, so an enabled button
            // does not mean the number is valid.
            boolean isPassword = InputValidator.INSTANCE.isValidPassword(passwordEdit.getText().toString());
            boolean isEnable = mobileEdit.getText().length() > 0
                    && codeEdit.getText().length() > 0
                    && isPassword;
            submitButton.setEnabled(isEnable);
        }
    };
}
