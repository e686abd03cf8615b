/*
 * Shows the logged-in user's profile screen: avatar, name, a list of navigation entries, and a
 * driver section that is visible only to car owners. init connects the adapter and click
 * listeners, fills the entries through initNav, and draws the profile already cached in UserInfo.
 * onResume and onActivityResult then call getData, which fetches user data, writes it back into
 * UserInfo and redraws the header. Taps reach onItemClick, which dispatches on each entry's type
 * key, or onClick, which matches the clicked view by identity. UserInfo.instance is the shared
 * state read and written throughout; its token decides whether init sets anything up, and logout
 * clears it.
 */
package com.dorraro.rccx.fragment

import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorraro.rccx.R
import com.dorraro.rccx.activity.AddressListActivity
import com.dorraro.rccx.activity.ApplyCarOwnerActivity
import com.dorraro.rccx.activity.ApplyRepairFactoryActivity
import com.dorraro.rccx.activity.BalanceActivity
import com.dorraro.rccx.activity.CouponActivity
import com.dorraro.rccx.activity.DriverItineraryCenterActivity
import com.dorraro.rccx.activity.DriverNowCarOrderActivity
import com.dorraro.rccx.activity.DriverReserveCarActivity
import com.dorraro.rccx.activity.DriverReserveCarOrderActivity
import com.dorraro.rccx.activity.InviteCodeActivity
import com.dorraro.rccx.activity.LoginActivity
import com.dorraro.rccx.activity.MessageActivity
import com.dorraro.rccx.activity.MyOrderActivity
import com.dorraro.rccx.activity.NowCarActivity
import com.dorraro.rccx.activity.OrchardActivity
import com.dorraro.rccx.activity.RealNameActivity
import com.dorraro.rccx.activity.SetupActivity
import com.dorraro.rccx.activity.ShopActivity
import com.dorraro.rccx.activity.ShopBoosActivity
import com.dorraro.rccx.activity.SignActivity
import com.dorraro.rccx.adapter.MeNavAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.NavBean
import com.dorraro.rccx.bean.UserDataBean
import com.dorraro.rccx.listener.OnItemClickListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.Utils
import com.dorraro.rccx.util.load
import com.dorraro.rccx.util.loadCircleImage
import com.dorraro.rccx.util.setVisibility
import com.dorraro.rccx.util.toast
import com.dorraro.rccx.weight.TipDialog

import kotlinx.android.synthetic.main.fragment_me.*
import org.jetbrains.anko.startActivity

/**
 * Serves as its own listener for both the navigation adapter and the header and driver views, so
 * one instance routes every tap on this screen.
 */
class MeFragment : BaseFragment(), OnItemClickListener, View.OnClickListener {
    private lateinit var adapter: MeNavAdapter
    /**
     * Backs the adapter and is also the lookup table for onItemClick, so a clicked position must
     * index the same list the adapter shows.
     */
    private val navList = java.util.ArrayList<NavBean>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    private var qrUrl = ""
    override fun init() {
        // Nothing to set up while not logged in
        if (UserInfo.instance.token.length == 0) return
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter must exist before initNav runs, because initNav assigns its dataList.
        adapter = MeNavAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(this)
        ivAvatar.setOnClickListener(this)
        vCarOwn.setOnClickListener(this)
        vItineraryOrder.setOnClickListener(this)
        vTakeOrder.setOnClickListener(this)
        vNowCar.setOnClickListener(this)
        vReserveCar.setOnClickListener(this)
        vReleaseOrder.setOnClickListener(this)
        vLogout.setOnClickListener(this)

        // Draws whatever profile UserInfo already holds; getData later replaces it with the values
        // the server returns.
        ivAvatar.loadCircleImage(UserInfo.instance.faceUrl)
        tvName.text = UserInfo.instance.nickname
        initNav()
    }

    override fun onResume() {
        super.onResume()
        // Refetches only while the fragment is visible, so a hidden instance in the host makes no
        // request on resume.
        if (isVisible) getData()
    }

    private fun initNav() {
        // Cleared first so that calling this again rebuilds the 15 entries instead of appending a
        // second copy.
        navList.clear()
        // Each entry carries a label, a type key that onItemClick matches on, and an icon.
        navList.add(NavBean("余额", "balance", R.mipmap.ic_balance))
        navList.add(NavBean("订单", "order", R.mipmap.ic_order))
        navList.add(NavBean("地址", "address", R.mipmap.ic_address))
        navList.add(NavBean("申请维修厂", "request_fix", R.mipmap.ic_fix))
        navList.add(NavBean("优惠券", "coupon", R.mipmap.ic_coupon))
        navList.add(NavBean("客服", "service", R.mipmap.ic_service))
        navList.add(NavBean("签到", "sign", R.mipmap.ic_sign))
        navList.add(NavBean("推广码", "invite", R.mipmap.ic_invite))
        navList.add(NavBean("果园", "orchard", R.mipmap.ic_orchard))
        navList.add(NavBean("实名认证", "real_name", R.mipmap.ic_real_name))
        navList.add(NavBean("商城", "shop", R.mipmap.ic_shop))
        navList.add(NavBean("店老板", "boss", R.mipmap.ic_boss))
        navList.add(NavBean("消息", "message", R.mipmap.ic_message))
        navList.add(NavBean("立即用车", "now_car", R.mipmap.ic_now_car))
        navList.add(NavBean("设置", "setup", R.mipmap.ic_setup))
        adapter.dataList = navList
        // Uses the cached haveCar flag; getData sets the same section again from fresh data.
        layoutDriver.setVisibility(UserInfo.instance.haveCar)
    }

    override fun onItemClick(v: View, position: Int) {
        // Dispatches by type key rather than by position, so reordering initNav does not change
        // what an entry opens; a key with no branch does nothing.
        when (navList[position].type) {
            "coupon" -> startActivity(CouponActivity.newIntent(requireContext()))

            "address" -> startActivity(AddressListActivity.newIntent(requireContext()))

            "balance" -> startActivity(BalanceActivity.newIntent(requireContext()))

            "order" -> startActivity(MyOrderActivity.newIntent(requireContext(), 1))

            "request_fix" -> startActivity(ApplyRepairFactoryActivity.newIntent(requireContext()))

            "sign" -> startActivity(SignActivity.newIntent(requireContext()))

            "invite" -> startActivity(InviteCodeActivity.newIntent(requireContext()))

            "orchard" -> requireContext().startActivity<OrchardActivity>()

            "real_name" -> startActivity(RealNameActivity.newIntent(requireContext()))

            "shop" -> startActivity(ShopActivity.newIntent(requireContext()))

            "boss" -> startActivity(ShopBoosActivity.newIntent(requireContext()))

            "message" -> startActivity(MessageActivity.newIntent(requireContext()))

            "now_car" -> startActivity(NowCarActivity.newIntent(requireContext()))

            "setup" -> startActivity(SetupActivity.newIntent(requireContext()))

            // Ask for confirmation before calling customer service
            "service" -> {
                // The dialog is wired up only when a fragment manager is available; without one,
                // tapping the entry has no effect.
                val dialog = TipDialog.getInstance("确定拨打电话：13000000000吗？")
                fragmentManager?.let {
                    dialog.setListener(
                        it,
                        "call",
                        object : TipDialog.Callback {
                            override fun onOk() {
                                // The call is placed only from onOk, which also closes the dialog;
                                // onCancel does nothing here.
                                Utils.callPhone(mContext, "13000000000")
                                dialog.dismiss()
                            }

                            override fun onCancel() {}
                        })
                }
            }
        }
    }

    /**
     * Views are compared by identity, and the chain has no final else, so any other view passed in
     * is ignored.
     */
    override fun onClick(v: View) {
        if (v === vCarOwn) {
            startActivity(ApplyCarOwnerActivity.newIntent(requireContext()))
        }
        else if (v === vItineraryOrder) {
            // A gone panel is shown with an up arrow; any other state, including invisible, is set
            // to gone with a down arrow.
            if (layoutItinerary.visibility == View.GONE) {
                tvItinerary.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.ic_arrow_up_black,
                    0
                )
                layoutItinerary.visibility = View.VISIBLE
            } else {
                tvItinerary.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.ic_arrow_down_black,
                    0
                )
                layoutItinerary.visibility = View.GONE
            }
        }
        else if (v === vTakeOrder) {
            startActivity(DriverItineraryCenterActivity.newIntent(requireContext()))
        }
        else if (v === vNowCar) {
            startActivity(DriverNowCarOrderActivity.newIntent(requireContext()))
        }
        else if (v === vReserveCar) {
            startActivity(DriverReserveCarOrderActivity.newIntent(requireContext()))
        }
        else if (v === vReleaseOrder) {
            startActivity(DriverReserveCarActivity.newIntent(requireContext()))
        } else if (v === vLogout) {
            // With the token empty, a later init of this fragment returns early until a new login
            // sets the token again.
            UserInfo.instance.token = ""

            (mContext as AppCompatActivity).finish()
            // The host is finished, so no result comes back here; a finished login opens a new
            // main screen, whose drawer loads the profile again.
            startActivityForResult(LoginActivity.newIntent(requireContext()), 1)
        }
    }

    /**
     * Runs from onResume and after every activity result; it does not check login state itself.
     */
    fun getData() {
        HttpHelper.getUserData(object : MyCallback<UserDataBean>() {
            override fun onFail(msg: String) {
                context?.toast(msg)
            }

            override fun onResponse(bean: UserDataBean) {
                val data = bean.data
                // Values go into the shared UserInfo before the views change, so other readers of
                // UserInfo see the same profile.
                UserInfo.instance.nickname = data.nickname
                UserInfo.instance.faceUrl = data.header_img
                UserInfo.instance.phone = data.mobile
                UserInfo.instance.money = data.balance
                // Only a type of exactly "2" counts as owning a car: "2" passes true to
                // setVisibility below, while "1" or an empty value passes false.
                UserInfo.instance.haveCar = data.type == "2"

                // Uses load here, whereas init uses loadCircleImage for the same view.
                ivAvatar.load(data.header_img)
                tvName.text = data.nickname
                layoutDriver.setVisibility(UserInfo.instance.haveCar)
            }
        })
    }

    /**
     * Refreshes the profile for every returning request, not only request code 1 from logout.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getData()
    }
}
