package com.dorraro.rccx.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorraro.rccx.R

/**
 * Every screen's base. When [needInit] is true and [getBarLayout] is not 0, the screen's layout sits
 * below a title bar whose left text closes the screen; otherwise the layout is used alone and the
 * bar views are not set.
 */
abstract class BaseActivity : AppCompatActivity() {

    var titleBar: View? = null
    lateinit var tvTitle: TextView
    lateinit var tvTitleLeft: TextView

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun needInit(): Boolean = true

    open fun getBarLayout(): Int = R.layout.layout_title_bar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getBarLayout() != 0 && needInit()) {
            val root = LinearLayout(this)
            root.orientation = LinearLayout.VERTICAL
            val bar = layoutInflater.inflate(getBarLayout(), root, false)
            root.addView(bar)
            root.addView(layoutInflater.inflate(layoutId(), root, false),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            setContentView(root)
            titleBar = bar
            tvTitle = bar.findViewById(R.id.tvTitle)
            tvTitleLeft = bar.findViewById(R.id.tvTitleLeft)
            tvTitleLeft.setOnClickListener { finish() }
        } else {
            setContentView(layoutId())
        }
        initView(savedInstanceState)
    }
}
