/*
 * Draws a drawable after every child of a RecyclerView and reserves matching space for it. In
 * vertical orientation the space is below each item, otherwise to its right. Drawing and offsets
 * both take their thickness from dividerSize, so the reserved space and the drawn line always
 * agree.
 */
package cn.ixdeno.guild.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 列表分割线: 在每一项之后画drawable, 厚度为设定值(未设定时取drawable自身的大小).
 */
class DividerDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {
    private var divider: Drawable? = null
    /**
     * -1 means no thickness has been set. Any value of 0 or more, including 0, overrides the
     * drawable's own size.
     */
    private var thickness = -1

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    fun setDividerHeight(size: Int) {
        thickness = size
    }

    /**
     * Both aliases set the same thickness, whatever the orientation.
     */
    fun setWidth(size: Int) = setDividerHeight(size)

    fun setSize(size: Int) = setDividerHeight(size)

    private fun dividerSize(): Int {
        if (thickness >= 0) return thickness
        // With no thickness set and no drawable, the size is 0. With no thickness set and a
        // drawable 2 px high in vertical mode, the size is 2.
        val drawable = divider ?: return 0
        return if (orientation == LinearLayoutManager.VERTICAL) drawable.intrinsicHeight else drawable.intrinsicWidth
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a drawable nothing is drawn, but getItemOffsets still reserves space if a
        // thickness was set.
        val drawable = divider ?: return
        val size = dividerSize()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding translationY keeps the line attached to its item while the item animates.
                val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
                drawable.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + size)
            } else {
                val left = child.right + params.rightMargin + Math.round(child.translationX)
                drawable.setBounds(left, parent.paddingTop, left + size, parent.height - parent.paddingBottom)
            }
            drawable.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the space, including the last one. Any orientation value other than
        // VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize())
        } else {
            outRect.set(0, 0, dividerSize(), 0)
        }
    }
}
