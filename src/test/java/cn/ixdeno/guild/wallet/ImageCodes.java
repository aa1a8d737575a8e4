package cn.ixdeno.guild.wallet;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.ServerRule;

/** The image-code dialog: reads the code of the image the screen fetched, through the server, and types it in. */
final class ImageCodes {
    private ImageCodes() {
    }

    /** {@code keyHolder}'s field {@code keyField} holds the key the screen generated for its image. */
    static void type(ServerRule rule, Object keyHolder, String keyField) {
        ServerRule.idleUntil(() -> rule.server.imageCode(ReflectionHelpers.getField(keyHolder, keyField)) != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.inputEditText))
                .setText(rule.server.imageCode(ReflectionHelpers.getField(keyHolder, keyField)));
    }
}
