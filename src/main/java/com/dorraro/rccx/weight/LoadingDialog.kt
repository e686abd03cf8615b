/*
 * The factory stores the message in the fragment arguments, and onCreateView reads it back into a
 * TextView beside a ProgressBar. The showing flag pairs the caller's show and dismiss calls.
 */
package com.dorraro.rccx.weight

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A spinner with a message that the back key does not close. Showing it while shown, and dismissing
 * it while not shown, do nothing.
 */
class LoadingDialog : DialogFragment() {

    /**
     * Set before the show transaction commits, so a second show in the same frame is already
     * refused.
     */
    private var showing = false

    companion object {
        fun getInstance(message: String) = LoadingDialog().apply {
            arguments = Bundle().apply { putString("message", message) }
            // Keeping the message in arguments lets it come back when the fragment is recreated.
            isCancelable = false
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (showing) return
        showing = true
        super.show(manager, tag)
    }

    override fun dismiss() {
        if (!showing) return
        showing = false
        // A dismiss that comes after the host has saved its state goes through instead of
        // throwing.
        dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER_VERTICAL
            // These paddings are raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = arguments?.getString("message")
                setPadding(32, 0, 0, 0)
            })
        }
}
