/*
 * Shows an orchard screen: initView makes the status bar translucent, hides the base title bar,
 * routes three views to one click handler and fills two lists with fixed entries. Apple views are
 * placed only after vTree runs its posted runnable. Each apple is built by addChildView and handed
 * to the AppleContainer along with its coordinates. onClick tells views apart by comparing the
 * clicked view with fresh findViewById lookups, then either closes the screen or opens
 * WebActivity.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.OrchardInviteAdapter
import com.dorraro.rccx.adapter.OrchardRecordAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.util.DeviceUtils
import com.dorraro.rccx.weight.AppleContainer
import com.dorraro.rccx.weight.AppleView

import qiu.niorgai.StatusBarCompat

class OrchardActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.activity_orchard
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarCompat.translucentStatusBar(this, true)
        titleBar?.visibility = View.GONE
        findViewById<TextView>(R.id.tvTitleBar).setOnClickListener(this)
        findViewById<ImageView>(R.id.vStrategy).setOnClickListener(this)
        findViewById<ImageView>(R.id.vSteal).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.recyclerViewInvite).run {
            layoutManager = LinearLayoutManager(this@OrchardActivity)
            val adapter = OrchardInviteAdapter()
            this.adapter = adapter
            // The invite list and the record list both get the same three string entries, set
            // after the adapter is attached.
            adapter.setDataList(ArrayList<String>().apply {
                add("1")
                add("2")
                add("3")
            })
        }
        findViewById<RecyclerView>(R.id.recyclerViewRecord).run{
            layoutManager = LinearLayoutManager(this@OrchardActivity)
            val adapter = OrchardRecordAdapter()
            this.adapter = adapter
            adapter.setDataList(ArrayList<String>().apply {
                add("1")
                add("2")
                add("3")
            })
        }
        // post defers placement until the queued runnable runs on the UI thread. Inside the
        // lambda, this is still the activity and serves as the Context. With w and h as the 70dp
        // values, the four apples land at (w,h), (2w,2h), (3w,h) and (4w,h).
        findViewById<ImageView>(R.id.vTree).post {
            val width = DeviceUtils.dpToPixel(this, 70f).toInt()
            val height = DeviceUtils.dpToPixel(this, 70f).toInt()
            addChildView(this, 1, width, height)
            addChildView(this, 2, width*2, height*2)
            addChildView(this, 3, width*3, height)
            addChildView(this, 4, width*4, height)
        }
    }

    override fun onClick(v: View) {
        v.run {
            when(this){
                // A when branch matches by equals, which for views is identity, so each branch
                // looks its view up again and compares it with v.
                this@OrchardActivity.findViewById<TextView>(R.id.tvTitleBar) ->{
                    finish()
                }
                this@OrchardActivity.findViewById<ImageView>(R.id.vStrategy) ->{
                    startActivity(WebActivity.newIntent(this@OrchardActivity,"果园偷券攻略","https://www.baidu.com"))
                }
                this@OrchardActivity.findViewById<ImageView>(R.id.vSteal) ->{
                    startActivity(WebActivity.newIntent(this@OrchardActivity,"果园偷券攻略","https://www.baidu.com"))
                }
            }
        }
    }

    /**
     * 添加苹果
     * @param context
     * @param index 序号
     * @param x 横坐标
     * @param y 纵坐标
     */
    private fun addChildView(context: Context, index: Int, x: Int, y: Int) {
        // Every apple is 60dp square whatever x and y are. The coordinates go both to the
        // AppleView and to the container, whose setChildPosition is called just before addView.
        val width = DeviceUtils.dpToPixel(context, 60f).toInt()
        val height = DeviceUtils.dpToPixel(context, 60f).toInt()
        val layoutParams =  ViewGroup.LayoutParams(width, height)
        val appleView =  AppleView(context)
        appleView.setPosition(index, x, y)
        appleView.layoutParams = layoutParams
        findViewById<AppleContainer>(R.id.appleContainer).setChildPosition(x, y)
        findViewById<AppleContainer>(R.id.appleContainer).addView(appleView)
    }
}
