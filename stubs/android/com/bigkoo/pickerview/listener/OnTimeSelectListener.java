// Stand-in for Android-PickerView's time listener (not served).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** date is the picked time; v is null here. */
    void onTimeSelect(Date date, View v);
}
