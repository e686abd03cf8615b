// Stand-in for Android-PickerView's builders (not served): OptionsPickerBuilder and TimePickerBuilder.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    fun <T> build() = OptionsPickerView<T>(context, listener)
}

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var type = booleanArrayOf(true, true, true, false, false, false)

    /** Shown fields: year, month, day, hour, minute, second (seconds are not offered). */
    fun setType(type: BooleanArray) = apply { this.type = type }

    /** Wheel spacing; the platform pickers used here have no wheels to space. */
    fun setLineSpacingMultiplier(multiplier: Float) = this

    fun build() = TimePickerView(context, type, listener)
}
