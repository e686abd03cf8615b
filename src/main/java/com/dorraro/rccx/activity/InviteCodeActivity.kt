/*
 * Shows the user's invite card and lets it be saved or shared. On start, getData asks HttpHelper
 * for the invite data and fills the avatar, name, banner, article text and QR image into the card
 * views. The save button and both share buttons go through onClick. It first captures the card
 * view into the shared bitmap field. Save then writes that bitmap as a JPEG under DIR_ROOT, and
 * the two share buttons pass it to Utils.wxShareImage, the second with the WXSceneTimeline scene.
 * onDestroy recycles the bitmap.
 */
package com.dorraro.rccx.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.InviteBean
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.FileUtils
import com.dorraro.rccx.util.ImageUtils
import com.dorraro.rccx.util.Utils
import com.dorraro.rccx.util.load
import com.dorraro.rccx.util.loadCircleImage
import com.dorraro.rccx.util.toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

import kotlinx.android.synthetic.main.activity_invite_code.*

import java.io.File

class InviteCodeActivity : BaseActivity(), View.OnClickListener {
  override fun layoutId(): Int {
    return R.layout.activity_invite_code
  }

  /**
   * Holds the latest capture of the card view; it is replaced on each click and read by save and
   * both share calls.
   */
  var bitmap: Bitmap? = null

  @SuppressLint("SetTextI18n")
  override fun initView(savedInstanceState: Bundle?) {
    tvTitle.text = "推广码"

    vSave.setOnClickListener(this)
    vShareFriend.setOnClickListener(this)
    vShareCircle.setOnClickListener(this)

    getData()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cleared after recycling so the field never keeps a recycled bitmap.
    bitmap?.recycle()
    bitmap = null
  }

  override fun onClick(v: View?) {
    // The card is captured again on each click, so a save or share shows the card as it is now.
    bitmap = createBitmap(vCardView)
    when(v) {
      vSave -> {
        save()
      }
      vShareFriend -> {
          Utils.wxShareImage(this@InviteCodeActivity, bitmap!!)
      }
      vShareCircle -> {
        Utils.wxShareImage(this@InviteCodeActivity, bitmap!!, SendMessageToWX.Req.WXSceneTimeline)
      }
    }
  }

  private fun save() {
    // The file is written only when the folder exists or can be created, and each save overwrites
    // the same inviteCode.jpg; the toast appears only when ImageUtils.save reports success.
    if (FileUtils.createOrExistsDir(DIR_ROOT)) {
      val path = StringBuffer()
        .append(DIR_ROOT)
        .append("inviteCode.jpg")
        .toString()
      if (ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG)) {
        Toast.makeText(this@InviteCodeActivity, "保存成功，图片路径$path", Toast.LENGTH_LONG)
          .show()
      }
    }
  }

  /**
   * Builds the view's drawing cache and returns it, so the bitmap holds what the view last drew.
   */
  private fun createBitmap(view: View): Bitmap? {
    view.buildDrawingCache()
    return view.drawingCache
  }

  private fun getData() {
    HttpHelper.myInviteCode(object: MyCallback<InviteBean>(){
      override fun onFail(msg: String) {
        toast(msg)
      }

      // Images and text come from the member and article parts of the response; each image URL
      // goes to its ImageView through the load helpers.
      override fun onResponse(bean: InviteBean) {
        ivHead.loadCircleImage(bean.data.member.header_img)
        tvName.text = bean.data.member.nickname
        ivBanner.load(bean.data.article.image)
        tvContent.text = bean.data.article.content
        ivCode.load(bean.data.member.qr)
      }

    })
  }

  /**
   * DIR_ROOT is the FileUtils root path, a separator, "czdd" and a trailing separator, so a save
   * lands at root/czdd/inviteCode.jpg.
   */
  val APP_NAME = "czdd"
  val BASE_DIR = APP_NAME + File.separator
  val DIR_ROOT = FileUtils
    .getRootPath().toString() + File.separator + BASE_DIR

  companion object {
    fun newIntent(context: Context): Intent {
      return Intent(context, InviteCodeActivity::class.java)
    }
  }
}
