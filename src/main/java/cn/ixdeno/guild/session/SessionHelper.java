/*
 * Opens a service account's chat in ServiceMessageActivity, with a session customization that adds
 * one title-bar option button. Tapping that button opens ServiceInfoActivity with the session's
 * id.
 */
package cn.ixdeno.guild.session;

import android.content.Context;
import android.view.View;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.session.activity.ServiceInfoActivity;
import cn.ixdeno.guild.session.activity.ServiceMessageActivity;

import com.netease.nim.uikit.api.model.session.SessionCustomization;

import java.util.ArrayList;

/**
 * Opens chats with service accounts.
 */
public class SessionHelper {

    /**
     * Opens the service account's chat, with a title-bar button that opens the account's info page.
     */
    public static void startP2PSession(Context context, String account) {
        SessionCustomization customization = new SessionCustomization();
        // The customization is built fresh on each call, so its button list holds only the info
        // button.
        customization.buttons = new ArrayList<>();
        customization.buttons.add(new ServiceInfoButton());
        ServiceMessageActivity.start(context, account, customization, null);
    }

    /**
     * The icon is set in the constructor through the inherited iconId field. onClick forwards the
     * sessionId it receives unchanged as the info page's id.
     */
    private static class ServiceInfoButton extends SessionCustomization.OptionsButton {
        ServiceInfoButton() {
            iconId = R.drawable.icon_actionbar_others;
        }

        @Override
        public void onClick(Context context, View view, String sessionId) {
            ServiceInfoActivity.start(context, sessionId);
        }
    }
}
