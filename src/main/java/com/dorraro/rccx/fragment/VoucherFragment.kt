/*
 * Shows a vertical voucher list: init attaches a VoucherAdapter with a linear layout manager, then
 * hands it six identical entries built in code, with no network request or refresh.
 */
package com.dorraro.rccx.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.VoucherAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.VoucherBean
import kotlinx.android.synthetic.main.fragment_recycle.*

class VoucherFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_recycle

    override fun init() {
        val adapter = VoucherAdapter()
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter

        val list = arrayListOf<VoucherBean>()
        list.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        list.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        list.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        list.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        list.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        list.add(VoucherBean("代金券代金券代金券", "10", "2019-05-10"))
        adapter.setDataList(list)
    }
}
