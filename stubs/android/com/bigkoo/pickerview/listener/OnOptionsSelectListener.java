// Stand-in for Android-PickerView's options listener (not served).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** options1 is the index of the picked item; options2, options3 are 0 and v is null here. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
