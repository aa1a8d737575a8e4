package cn.ixdeno.guild.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ixdeno.guild.Screen;
import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity;
import cn.ixdeno.guild.retrofit.http.HeaderInterceptor;
import com.bumptech.glide.request.SingleRequest;

/** What the profile tests do on the screens: open the profile and the next screen, wait for a toast, write a picked file. */
final class Steps {
    /** Every screen a test opened, destroyed after it so none stays subscribed to the event bus. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume. It is kept here so closeAll
        // can take it down after the test.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Opens the screen the current one started, after checking it is the expected one. */
    <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        return open(expected, Screen.started(from, expected));
    }

    /** The profile screen of a logged-in user, once the server's profile is shown. */
    ActivityController<UserProfileSettingActivity> profile(ServerRule rule, String mobile, String name) {
        // Cleared before logging in, so the interceptor's cache starts empty for this login.
        HeaderInterceptor.Companion.clearCache();
        rule.login(mobile);
        ActivityController<UserProfileSettingActivity> controller = open(UserProfileSettingActivity.class, null);
        // Screen.read puts one text per line, so this waits for the nickname label to be followed
        // directly by the expected name.
        ServerRule.idleUntil(() -> Screen.read(controller.get()).contains("昵称\n" + name + "\n"));
        return controller;
    }

    /**
     * Runs pause, stop, destroy in lifecycle order. A screen the test already destroyed throws,
     * and that is ignored so the remaining screens still close.
     */
    void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
    }

    /** Runs the main looper until a toast with this text has been shown after the ones counted before. */
    static void awaitToast(int before, String text) {
        // Requiring more toasts than counted before keeps an earlier toast with the same text from
        // ending the wait.
        ServerRule.idleUntil(() -> ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** A small JPEG in the app's cache, as the image picker leaves it. */
    static File jpeg(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 32×32 bitmap at quality 90 gives a tiny file that still decodes as a real JPEG.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The URL (or other model) the screen's image view was last asked to show through Glide. */
    static Object glideModel(Activity screen, int id) {
        Object request = screen.findViewById(id).getTag();
        // Glide keeps a view's current request in its tag. Anything else in the tag, or no tag at
        // all, gives null.
        return request instanceof SingleRequest ? ReflectionHelpers.getField(request, "model") : null;
    }
}
