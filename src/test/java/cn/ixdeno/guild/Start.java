package cn.ixdeno.guild;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the stand-in server, the Application from the manifest and the manifest's launcher activity,
 * then prints what the screen shows. Run with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity declared in the manifest. With none declared this is null and the
        // next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during setup, such as the first network replies, before the screen is
        // read.
        org.robolectric.shadows.ShadowLooper.shadowMainLooper().idle();
        System.out.println("== " + app.getClass().getSimpleName() + " started " + launcher.getSimpleName()
                + " (server " + rule.server.getBaseUrl() + ")\n" + Screen.read(screen));
    }
}
