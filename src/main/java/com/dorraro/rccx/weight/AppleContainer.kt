/*
 * Places children at absolute pixel offsets by margin: setChildPosition arms a one-shot flag, and
 * the next addView consumes it and swaps the child's params for FrameLayout params that carry the
 * stored x and y.
 */
package com.dorraro.rccx.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** The orchard's apple layer: the next child added after [setChildPosition] sits at that x/y (pixels). */
class AppleContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var nextX = 0
    private var nextY = 0
    /**
     * Cleared by the first addView after it is set, so only one child gets the stored spot.
     */
    private var positioned = false

    fun setChildPosition(x: Int, y: Int) {
        nextX = x
        nextY = y
        positioned = true
    }

    /**
     * In ViewGroup every addView overload ends up here, so addView(child) is caught too.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (!positioned) return super.addView(child, index, params)
        positioned = false
        // Only width and height are copied from the given params; any margins or gravity they held
        // are dropped.
        val lp = LayoutParams(params.width, params.height)
        lp.leftMargin = nextX
        lp.topMargin = nextY
        super.addView(child, index, lp)
    }
}
