package cn.ixdeno.guild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reads what an activity's screen shows: each visible text, field and button, top to bottom; and acts on it as a
 * user does: types, taps, and follows it to the next screen.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * Throws NullPointerException when the activity has no view with this id, and
     * ClassCastException when the view is not a TextView.
     */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * A finger's tap on the middle of the view, down and up through its window (list rows take clicks from touch
     * events only, and a ListView's row clicks once its pressed state has shown).
     */
    public static void tap(View view) {
        // Window coordinates, because the events go to the root view, which hit-tests from the
        // window's origin.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre. For example, a view at (0, 200) that is 1080 by 120 is tapped at
        // (540, 260).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP keeps the DOWN's down time, so the two events form one gesture. It comes 50 ms
        // later, well short of a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the clock by a second so that work the tap posts with a delay, such as the
        // pressed state and then the click, runs before the caller looks.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    /** The intent of the screen the activity started last, after checking it is the expected one. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // Consumes the recorded start. A second call for the same start sees the next one or null,
        // and null fails here on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the activity started last, after checking it is the expected one, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** The content of the popup on screen. */
    public static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup has been shown, or when the latest one has been dismissed.
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /**
     * One line per visible field, button or non-empty text, in depth-first order of the view tree.
     */
    public static String read(Activity activity) {
        StringBuilder out = new StringBuilder();
        read(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void read(View view, StringBuilder out) {
        // Skips INVISIBLE and GONE views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // A field is listed even when empty, with its hint in brackets. A missing hint prints
            // as "null".
            out.append("[field] ").append(field.getText()).append(" (").append(field.getHint()).append(")\n");
        } else if (view instanceof Button || view instanceof CompoundButton) {
            out.append("[button").append(view.isEnabled() ? "" : ", disabled").append("] ")
                    .append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.isClickable() ? "[link] " : "").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                read(group.getChildAt(i), out);
            }
        }
    }
}
