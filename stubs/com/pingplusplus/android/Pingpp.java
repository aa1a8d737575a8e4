// Stand-in for com.pingplusplus.android.Pingpp (Ping++ payment SDK, not served): every payment comes back unpaid ("cancel").
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    /** Hands the result to the activity's onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data) on the main thread. */
    public static void createPayment(final Activity activity, String charge) {
        // The charge is ignored and no payment screen opens, unlike Ping++, which starts its
        // payment activity with that charge; every call here ends as a cancel.
        final Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("error_msg", "user_cancelled");
        data.putExtra("extra_msg", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
