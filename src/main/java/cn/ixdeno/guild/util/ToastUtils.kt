/*
 * Shows short and long toasts while reusing one Toast object per duration, so a new message
 * replaces the text on screen instead of queuing behind it. The ToastUtils overloads drop null or
 * blank strings and a resId of -1, format resources that take arguments, and forward to a lazily
 * created ToastInstance singleton. Extension functions at the end route any Context or Fragment to
 * these entry points.
 */
package cn.ixdeno.guild.util

import android.content.Context
import android.support.v4.app.Fragment
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    @JvmField val instance = this
    /**
     * 长时间显示提示信息
     */
    fun showLongToast(context: Context?, content: String?) {
        // A null context or a null, empty or whitespace-only message shows nothing.
        if (context == null || content == null || content.isBlank()) {
            return
        }

        ToastInstance.getInstance().showLongToast(context, content)
    }

    /**
     * 长时间显示提示信息
     */
    fun showLongToast(context: Context?, resId: Int) {
        // An id of -1 means no resource and shows nothing; other ids are resolved later by
        // ToastInstance.
        if (context == null || resId == -1) {
            return
        }

        ToastInstance.getInstance().showLongToast(context, resId)
    }

    /**
     * 长时间显示提示信息
     */
    fun showLongToast(context: Context?, resId: Int, vararg args: Any) {
        if (context == null) return
        // Formats the resource here, so ToastInstance receives a String and takes its toString
        // path.
        val content = context.getString(resId, *args)
        ToastInstance.getInstance().showLongToast(context, content)
    }

    /**
     * 短时间显示提示信息
     */
    fun showShortToast(context: Context?, content: String?) {
        if (context == null || content == null || content.isBlank()) {
            return
        }

        ToastInstance.getInstance().showShortToast(context, content)
    }

    /**
     * 短时间显示提示信息
     */
    fun showShortToast(context: Context?, resId: Int) {
        if (context == null || resId == -1) {
            return
        }

        ToastInstance.getInstance().showShortToast(context, resId)
    }

    /**
     * 短时间显示提示信息
     */
    fun showShortToast(context: Context?, resId: Int, vararg args: Any) {
        if (context == null) return
        val content = context.getString(resId, *args)
        ToastInstance.getInstance().showShortToast(context, content)
    }

    /**
     * Keeps the long and short Toasts apart so each keeps its own duration.
     */
    private class ToastInstance private constructor() {
        private var longToast: Toast? = null
        private var shortToast: Toast? = null

        /**
         * 长时间显示提示信息
         */
        internal fun showLongToast(context: Context?, content: Any) {
            // content is either a String or a resource id; an Int is resolved through the
            // context's resources, anything else is shown via toString.
            var text: String? = content.toString()
            if (content is Int) {
                text = context?.resources?.getString(content)
            }
            // The Toast is built once from the application context and placed at the bottom
            // centre; later calls only swap its text, so the gravity and duration set here stay
            // fixed.
            if (longToast == null) {
                longToast = Toast.makeText(context?.applicationContext, text, Toast.LENGTH_LONG)
                var mToastXOffset = 0
                // Adds yOffset to the toast's own default offset; since yOffset is 0, a default of
                // 24 stays 24 and only the gravity changes.
                var mToastYOffset = yOffset
                if (longToast != null) {
                    mToastXOffset = longToast!!.xOffset
                    mToastYOffset += longToast!!.yOffset
                }

                longToast?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, mToastXOffset,
                        mToastYOffset)
            } else {
                longToast?.setText(text)
            }

            longToast?.show()
        }

        /**
         * 短时间显示提示信息
         */
        internal fun showShortToast(context: Context?, content: Any) {
            var text: String? = content.toString()
            if (content is Int) {
                text = context?.resources?.getString(content)
            }
            if (shortToast == null) {
                // Same as showLongToast, with a separate Toast made with LENGTH_SHORT.
                shortToast = Toast.makeText(context?.applicationContext, text, Toast.LENGTH_SHORT)
                var mToastXOffset = 0
                var mToastYOffset = yOffset
                if (shortToast != null) {
                    mToastXOffset = shortToast!!.xOffset
                    mToastYOffset += shortToast!!.yOffset
                }

                shortToast?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, mToastXOffset,
                        mToastYOffset)
            } else {
                shortToast?.setText(text)
            }

            shortToast?.show()
        }

        companion object {

            private var instance: ToastInstance? = null
            private val yOffset = 0

            /**
             * Creates the instance on the first call and returns that same one afterwards, which
             * is what lets the Toasts be reused.
             */
            internal fun getInstance(): ToastInstance {
                if (instance == null) {
                    instance = ToastInstance()
                }

                return instance!!
            }
        }
    }
}

fun Context.makeShortToast(resId: Int) = ToastUtils.showShortToast(this, resId)

fun Context.makeShortToast(content: String?) = ToastUtils.showShortToast(this, content)

fun Context.makeLongToast(resId:Int) = ToastUtils.showLongToast(this, resId)

fun Context.makeLongToast(content: String?) = ToastUtils.showLongToast(this, content)

/**
 * Passes the Fragment's context, which is null while it is not attached; ToastUtils then shows
 * nothing.
 */
fun Fragment.makeShortToast(resId: Int) = ToastUtils.showShortToast(context, resId)

fun Fragment.makeShortToast(content: String?) = ToastUtils.showShortToast(context, content)

fun Fragment.makeLongToast(resId:Int) = ToastUtils.showLongToast(context, resId)

fun Fragment.makeLongToast(content: String?) = ToastUtils.showLongToast(context, content)
