/*
 * Persists the NIM account id and token through PreferenceUtils under fixed keys. It uses the
 * Context from AppUtils, so NimApplication.onCreate must have run first.
 */
package cn.ixdeno.guild.config.preference;

import cn.ixdeno.guild.AppUtils;
import cn.ixdeno.guild.util.PreferenceUtils;

/**
 * 登录成功的云信帐号和 token 的存储。
 */
public class AccountStore {

    private static final String KEY_NIM_ACC_ID = "key_nim_acc_id";

    private static final String KEY_NIM_TOKEN = "key_nim_token";

    public static void saveNimAccId(String account) {
        PreferenceUtils.INSTANCE.setPrefString(AppUtils.getContext(), KEY_NIM_ACC_ID, account);
    }

    public static void saveNimToken(String token) {
        PreferenceUtils.INSTANCE.setPrefString(AppUtils.getContext(), KEY_NIM_TOKEN, token);
    }
}
