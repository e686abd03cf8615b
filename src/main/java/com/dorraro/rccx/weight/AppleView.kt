package com.dorraro.rccx.weight

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dorraro.rccx.R

/** One apple on the orchard tree; it knows its number and where it was placed. */
class AppleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var index = 0
        private set
    var positionX = 0
        private set
    var positionY = 0
        private set

    init {
        setImageResource(R.drawable.base_apple)
    }

    fun setPosition(index: Int, x: Int, y: Int) {
        this.index = index
        positionX = x
        positionY = y
    }
}
