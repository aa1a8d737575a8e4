package cn.ixdeno.guild.contact.helper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a field of the logged-in user's IM profile, so avatars and names shown from IM user info
 * follow the change.
 */
public class UserUpdateHelper {

    @SuppressWarnings("unchecked")
    public static void update(UserInfoFieldEnum field, Object value, RequestCallbackWrapper callback) {
        // One field per call. value is passed as given, so its type must suit the field.
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        fields.put(field, value);
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(callback);
    }
}
