/*
 * Names the string keys under which values are stored and read, plus two fixed default strings for
 * the TGT and ST entries.
 */
package cn.ixdeno.guild.contact

object PreferenceConstant {
    const val KEY_BASIC_TGT = "key_basic_tgt"
    const val BASIC_TGT_DEFAULT = "GUILD_TGT_INVALID"
    const val BASIC_ST_DEFAULT = "GUILD_ST_INVALID"

    /**
     * Each key must stay distinct, since two equal keys would read and overwrite the same stored
     * entry.
     */
    const val KEY_LOGIN_ACCOUNT = "key_login_account"
    const val KEY_CONFIG_SYSTEM = "key_config_system"
    const val KEY_CACHE_TYPES = "key_cache_types"
    const val KEY_CACHE_AREAS = "key_cache_areas"
    const val KEY_CACHE_SERVICE_LIST = "key_cache_service_list"
    const val KEY_CACHE_ALIPAY_INFO = "key_cache_alipay_info"
    const val KEY_CACHE_USER_REAL_NAME = "key_cache_user_real_name"
    const val KEY_CACHE_USER_INFO_GUILD = "key_cache_user_info_guild"
    const val KEY_CACHE_USER_PHONE = "key_cache_user_phone"
    const val KEY_CACHE_ACCOUNT_BALANCE = "key_cache_account_balance"
}
