/*
 * Stores and reads typed settings in one private SharedPreferences file, with getters that fall
 * back to the caller's default. Each setter opens an editor, stages one change and passes the
 * editor to the nested SharedPreferencesCompat, which runs apply found by reflection or falls back
 * to commit. Every method reopens the file by name, so only the file name and the looked-up method
 * are kept here.
 */
package cn.ixdeno.guild.util

import android.content.Context
import android.content.SharedPreferences
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * 将需要存储的信息封装成方法，直接调用即可
 */
object PreferenceUtils {
    /**
     * Exposes the object to Java callers as a static field named instance.
     */
    @JvmField val instance = this

    /**
     * Every method in this object opens this one file in private mode, so all keys share one
     * namespace.
     */
    private var fileName = "LANX_GUILD"

    //读取文件内容 key，defaultValue和返回值都是String，defaultValue代表没有读取到内容时的返回值
    fun getPrefString(context: Context?, key: String, defaultValue: String): String {
        // A null context returns defaultValue without touching storage, and the trailing ?: turns
        // a null result into defaultValue, so a non-null String always comes back.
        return if (context == null) defaultValue else {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.getString(key, defaultValue)
                    ?: defaultValue
        }
    }

    //写入文件内容 key，value是String
    fun setPrefString(context: Context?, key: String, value: String) {
        // The put only stages the value in the editor; nothing is stored until
        // SharedPreferencesCompat.apply runs on that same editor.
        val edit = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.edit()
        edit?.putString(key, value)
        SharedPreferencesCompat.apply(edit)
    }

    //读取文件内容 key，defaultValue和返回值是布尔型
    fun getPrefBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return if (context == null) defaultValue else {
            // A key stored under another type makes SharedPreferences throw ClassCastException
            // rather than return defaultValue.
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.getBoolean(key, defaultValue)
                    ?: defaultValue
        }
    }

    //写入文件内容 key，value是布尔型
    fun setPrefBoolean(context: Context?, key: String, value: Boolean) {
        val edit = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.edit()
        edit?.putBoolean(key, value)
        SharedPreferencesCompat.apply(edit)
    }

    //读取文件内容 key，defaultValue和返回值都是整型
    fun getPrefInt(context: Context?, key: String, defaultValue: Int): Int {
        return if (context == null) defaultValue else {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.getInt(key, defaultValue)
                    ?: defaultValue
        }
    }

    //写入文件内容 key，value是整型
    fun setPrefInt(context: Context?, key: String, value: Int) {
        val edit = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.edit()
        edit?.putInt(key, value)
        SharedPreferencesCompat.apply(edit)
    }

    //读取文件内容 key，defaultValue和返回值是浮点型
    fun getPrefFloat(context: Context?, key: String, defaultValue: Float): Float {
        return if (context == null) defaultValue else {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.getFloat(key, defaultValue)
                    ?: defaultValue
        }
    }

    //写入文件内容 key，value是浮点型
    fun setPrefFloat(context: Context?, key: String, value: Float) {
        val edit = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.edit()
        edit?.putFloat(key, value)
        SharedPreferencesCompat.apply(edit)
    }

    //读取文件内容 key，defaultValue和返回值是长整型
    fun getPrefLong(context: Context?, key: String, defaultValue: Long): Long {
        return if (context == null) defaultValue else {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.getLong(key, defaultValue)
                    ?: defaultValue
        }
    }

    //写入文件内容 key，value是长整型
    fun setPrefLong(context: Context?, key: String, value: Long) {
        val edit = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.edit()
        edit?.putLong(key, value)
        SharedPreferencesCompat.apply(edit)
    }

    fun remove(context: Context?, key: String) {
        val sp = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor = sp?.edit()
        editor?.remove(key)
        SharedPreferencesCompat.apply(editor)
    }

    /**
     * Removes every key in this file only, not in other preference files of the app.
     */
    fun clear(context: Context?) {
        val editor = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.edit()
        editor?.clear()
        SharedPreferencesCompat.apply(editor)
    }

    /**
     * Returns false for a null context, the same result as a missing key.
     */
    fun contains(context: Context?, key: String): Boolean {
        val sp = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return sp != null && sp.contains(key)
    }

    /**
     * A null context yields an empty map instead of null, so callers can iterate without a check.
     */
    fun getAll(context: Context?): Map<String, *> {
        val sp = context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return sp?.all ?: emptyMap<String, Any>()
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private object SharedPreferencesCompat {
        /**
         * Looked up once, when the nested object is first used, then reused by every write.
         */
        private val applyMethod = findApplyMethod()

        /**
         * 反射查找apply的方法
         */
        private fun findApplyMethod(): Method? {
            // Returns null only when Editor has no public apply method; every write then goes
            // through commit.
            return try {
                val clz = SharedPreferences.Editor::class.java
                clz.getMethod("apply")
            } catch (e: NoSuchMethodException) {
                null
            }

        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        fun apply(editor: SharedPreferences.Editor?) {
            // If the reflective apply call returns normally, the write is queued and commit is
            // skipped; any of the three caught reflection errors drops through to commit, which
            // writes synchronously, so the change is still saved.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor)
                    return
                }
            } catch (e: IllegalArgumentException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }

            editor?.commit()
        }
    }
}
