/*
 * Scales dp by the screen density and adds 0.5 before truncating, which rounds to the nearest
 * pixel. At density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, so 21 px.
 */
package cn.ixdeno.guild.util

import android.content.Context

/**
 * dp转px.
 */
object DensityUtil {
    /**
     * Gives Java callers a field that refers to the object itself.
     */
    @JvmField
    val helper = this

    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)

    fun dp(context: Context, dp: Float): Int = dpToPx(context, dp)

    object DimensionHelper {
        fun dpToPx(context: Context, dp: Float): Int = DensityUtil.dpToPx(context, dp)

        fun dp2px(context: Context, dp: Float): Int = DensityUtil.dpToPx(context, dp)
    }
}
