package cn.ixdeno.guild;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.ixdeno.guild.retrofit.http.HeaderInterceptor;
import cn.ixdeno.guild.util.PreferenceUtils;
import com.netease.nimlib.sdk.NimStandIn;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import server.GuildServer;

/** Starts a fresh stand-in server for each test and points the app at it (system property guild.server). */
public class ServerRule extends ExternalResource {
    public GuildServer server;

    @Override
    protected void before() {
        // A new server for each test, so accounts and codes never carry over between tests.
        server = new GuildServer().start();
        System.setProperty("guild.server", server.getBaseUrl());
        // Clears what the interceptor cached, so nothing obtained from the previous test's server
        // is reused.
        HeaderInterceptor.Companion.clearCache();
        NimStandIn.reset();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("guild.server");
    }

    /** Logs the account in without the UI: its TGT stored where the app keeps it. */
    public String login(String mobile) {
        // Stored under the same key that the tests read back to check that logout and kick-out
        // empty it.
        String tgt = server.issueTgt(mobile);
        PreferenceUtils.INSTANCE.setPrefString(RuntimeEnvironment.getApplication(), "key_basic_tgt", tgt);
        return tgt;
    }

    /** Types the code of the image-code dialog's image, read from the server by the key in {@code keyHolder}'s field. */
    public void typeImageCode(Object keyHolder, String keyField) {
        // The key is read afresh on each check, because the screen may hold it only once its
        // request has been answered.
        idleUntil(() -> server.imageCode(ReflectionHelpers.getField(keyHolder, keyField)) != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.inputEditText))
                .setText(server.imageCode(ReflectionHelpers.getField(keyHolder, keyField)));
    }

    /** Runs the main looper until the observable has emitted or failed. */
    public static <T> TestObserver<T> await(Observable<T> observable) {
        // test() subscribes immediately, so the work starts before the wait.
        TestObserver<T> observer = observable.test();
        idleUntil(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        return observer;
    }

    /** Runs the main looper (and so the app's network replies) until the condition holds, ten seconds at most. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        // Wall-clock limit. On timeout the method returns without failing and leaves the caller's
        // assertion to report.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idle();
            try {
                // Gives replies on network threads time to post to the main looper between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the event that met the condition posted.
        ShadowLooper.shadowMainLooper().idle();
    }
}
