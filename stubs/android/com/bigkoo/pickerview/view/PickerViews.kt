// Stand-in for Android-PickerView's views (not served): plain AlertDialogs that let the user pick.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TimePicker
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/** A single-choice list; choosing an item reports its index and closes the dialog. */
class OptionsPickerView<T>(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var items: List<T> = emptyList()

    fun setPicker(list: List<T>) {
        items = list
    }

    fun show() {
        AlertDialog.Builder(context)
            .setSingleChoiceItems(items.map { it.toString() }.toTypedArray(), -1) { dialog, which ->
                dialog.dismiss()
                listener.onOptionsSelect(which, 0, 0, null)
            }
            .show()
    }
}

/**
 * A scrolling DatePicker above a 24-hour TimePicker (each shown if [type] asks for its fields);
 * OK reports the picked time.
 */
class TimePickerView(private val context: Context, private val type: BooleanArray, private val listener: OnTimeSelectListener) {
    fun show() {
        val datePicker = DatePicker(context)
        val timePicker = TimePicker(context).apply { setIs24HourView(true) }
        datePicker.visibility = if (type[0] || type[1] || type[2]) View.VISIBLE else View.GONE
        timePicker.visibility = if (type[3] || type[4]) View.VISIBLE else View.GONE
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(datePicker)
            addView(timePicker)
        }
        AlertDialog.Builder(context)
            .setView(ScrollView(context).apply { addView(layout) })
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val time = Calendar.getInstance().apply {
                    clear()
                    set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute)
                }
                listener.onTimeSelect(time.time, null)
            }
            .show()
    }
}
