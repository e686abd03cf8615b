package com.dorraro.rccx.listener;

import android.view.View;

/** A tap on a list row; position is the row's index in the adapter's list. */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
