/*
 * Inflates the subclass's layout without attaching it to the container. Once the view exists, it
 * stores the saved state and then calls init, so init can find views and read savedInstanceState.
 * mContext is set in onAttach, which runs before the view is created.
 */
package com.dorraro.rccx.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates [getLayoutId] and calls [init] once the view exists, with [savedInstanceState] kept for it.
 */
abstract class BaseFragment : Fragment() {

    lateinit var mContext: Context
    /**
     * Holds the bundle from the latest onViewCreated; it is null on a first creation.
     */
    var savedInstanceState: Bundle? = null

    abstract fun getLayoutId(): Int

    abstract fun init()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored before init runs, so init reads the current bundle and not a stale one.
        this.savedInstanceState = savedInstanceState
        init()
    }
}
