package cn.ixdeno.guild.password;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import cn.ixdeno.guild.R;

/** What a user does on the password screens: the six-digit keypad. */
final class Keys {
    private static final int[] DIGITS = {R.id.number0_textView, R.id.number1_textView, R.id.number2_textView,
            R.id.number3_textView, R.id.number4_textView, R.id.number5_textView, R.id.number6_textView,
            R.id.number7_textView, R.id.number8_textView, R.id.number9_textView};
    private static final int[] BOXES = {R.id.number_textView1, R.id.number_textView2, R.id.number_textView3,
            R.id.number_textView4, R.id.number_textView5, R.id.number_textView6};

    private Keys() {
    }

    /** Presses the keypad's keys: digits, and 'x' for delete. */
    static void press(Activity screen, String keys) {
        // Keys may hold only '0' to '9' and 'x'; any other character indexes outside DIGITS.
        for (char key : keys.toCharArray()) {
            screen.findViewById(key == 'x' ? R.id.delete_imageView : DIGITS[key - '0']).performClick();
            // Each press is idled through, so the screen reacts to a full six digits (clearing
            // boxes, moving to confirmation) before the next key lands.
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    /** The six boxes' digits, in order; an empty box as '_'. */
    static String boxes(Activity screen) {
        StringBuilder out = new StringBuilder();
        for (int box : BOXES) {
            CharSequence text = ((TextView) screen.findViewById(box)).getText();
            // An empty box reads '_', so "908" pressed on a fresh screen reads "908___".
            out.append(text.length() == 0 ? "_" : text);
        }
        return out.toString();
    }
}
