/*
 * The message travels in arguments. The callback is held only in a field set by setListener, which
 * is also how the dialog gets shown.
 */
package com.dorraro.rccx.weight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dorraro.rccx.R

/**
 * A question with OK and Cancel. OK only calls [Callback.onOk] (the caller dismisses); Cancel calls
 * [Callback.onCancel] and closes the dialog.
 */
class TipDialog : DialogFragment() {

    interface Callback {
        fun onOk()
        fun onCancel()
    }

    /**
     * Not kept across fragment recreation, so a recreated dialog's buttons call nothing until
     * setListener runs again; the ?. calls then just do nothing.
     */
    private var callback: Callback? = null

    companion object {
        fun getInstance(message: String) = TipDialog().apply {
            arguments = Bundle().apply { putString("message", message) }
        }
    }

    /** Keeps [callback] and shows the dialog. */
    fun setListener(manager: FragmentManager, tag: String, callback: Callback) {
        // Stored before show, so it is in place when onCreateView wires the buttons.
        this.callback = callback
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_tip, container, false)
        view.findViewById<TextView>(R.id.tvMessage).text = arguments?.getString("message")
        // The dialog stays on screen, so whatever onOk does has to close it.
        view.findViewById<View>(R.id.vOk).setOnClickListener { callback?.onOk() }
        view.findViewById<View>(R.id.vCancel).setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
        return view
    }
}
