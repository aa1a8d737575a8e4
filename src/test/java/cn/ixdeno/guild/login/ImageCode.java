package cn.ixdeno.guild.login;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.ServerRule;

/** The image-code dialog: reads the code of the image on show, through the server, and types it in. */
final class ImageCode {
    private ImageCode() {
    }

    /** {@code keyHolder}'s field {@code keyField} holds the key the screen generated for its image. */
    static void type(ServerRule rule, Object keyHolder, String keyField) {
        ServerRule.idleUntil(() -> rule.server.imageCode(key(keyHolder, keyField)) != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.inputEditText))
                .setText(rule.server.imageCode(key(keyHolder, keyField)));
    }

    private static String key(Object keyHolder, String keyField) {
        try {
            Field field = keyHolder.getClass().getDeclaredField(keyField);
            field.setAccessible(true);
            return (String) field.get(keyHolder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
