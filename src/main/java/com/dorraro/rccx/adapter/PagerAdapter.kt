/*
 * Serves the given fragments as pages by index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
 * the shown page's fragment is resumed; the others stay started.
 */
package com.dorraro.rccx.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorraro.rccx.base.BaseFragment

/** One page per fragment, in list order. */
class PagerAdapter(fm: FragmentManager, private val list: List<BaseFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = list[position]

    override fun getCount() = list.size
}
