/*
 * Runs a screen where a user applies to be a car owner by entering a name, phone, SMS code, plate
 * number and five photos, then submitting them. On start it loads the protocol article and any
 * saved application from the server, and the saved status decides whether the form can be edited.
 * Tapping a photo slot stores that ImageView in imgClickView and opens the picker. The picked file
 * arrives in onActivityResult and is uploaded, and the returned URL is kept as the view's tag.
 * commit() checks the text fields and those tags in a fixed order, then posts everything to
 * carOwnerApply, while the code button runs a 60-second countdown through postDelayed.
 */
package com.dorraro.rccx.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.CarOwnBean
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.ImagePickHelper
import com.dorraro.rccx.util.load
import com.dorraro.rccx.util.log
import com.dorraro.rccx.util.setVisibility
import com.dorraro.rccx.util.toast
import com.dorraro.rccx.weight.LoadingDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_apply_car_owner.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * One listener serves every tappable view, so onClick dispatches by comparing the clicked view
 * against each field in turn.
 */
class ApplyCarOwnerActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created on first use and reused; both onActivityResult and upload() show it, and each upload
     * answer dismisses it.
     */
    private val dialogLoading by lazy { LoadingDialog.getInstance("上传中...") }
    /**
     * The upload callback reads this when the answer arrives, not when the upload starts, so the
     * image lands in whichever slot was tapped last.
     */
    var imgClickView: ImageView? = null
    /**
     * Set only by getInfo() from the saved status, and read there to enable or disable every input
     * at once.
     */
    private var canEdit = true

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ApplyCarOwnerActivity::class.java)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_apply_car_owner
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "申请成为车主"

        vGetCode.setOnClickListener(this)
        vCommit.setOnClickListener(this)

        ivCardPositive.setOnClickListener(this)
        ivCardNegative.setOnClickListener(this)
        ivDriverLicense.setOnClickListener(this)
        ivDrivingLicense.setOnClickListener(this)
        ivCarImage.setOnClickListener(this)

        layoutProtocol.setOnClickListener(this)
        protocol.setOnClickListener(this)

        getArticle()
        getInfo()
    }

    override fun onClick(v: View) {
        // Recording the view before dispatch is what lets upload() know which slot the chosen
        // picture belongs to.
        if (v is ImageView) {
            imgClickView = v
        }
        if (v == vGetCode) {
            getCode()
        } else if (v == ivCardPositive) {
            // All five photo slots make the same pick call; only imgClickView tells their results
            // apart.
            ImagePickHelper.with(this).pickSinglePicture()
        } else if (v == ivCardNegative) {
            ImagePickHelper.with(this).pickSinglePicture()
        } else if (v == ivDriverLicense) {
            ImagePickHelper.with(this).pickSinglePicture()
        } else if (v == ivDrivingLicense) {
            ImagePickHelper.with(this).pickSinglePicture()
        } else if (v == ivCarImage) {
            ImagePickHelper.with(this).pickSinglePicture()
        } else if (v == layoutProtocol) {
            // Tapping anywhere on the row toggles the box, and commit() refuses to send while it
            // is unchecked.
            checkBox.isChecked = !checkBox.isChecked
        } else if (v == protocol) {
            // Title and body stay empty strings until getArticle() answers.
            startActivity(WebActivity.newIntent(this, protocolTitle, "", protocolContent))
        } else if (v == vCommit) {
            commit()
        }
    }

    /**
     * Seconds left on the code button; countdown() puts it back to 60 when it reaches zero.
     */
    private var time = 60

    /**
     * Each call schedules one tick a second later, which lowers time and calls countdown again
     * until zero. Starting at 60 the label reads 60s, then 59s down to 1s, and on the 60th tick
     * time hits 0, the label resets and the button is clickable again.
     */
    private fun countdown() {
        vGetCode.postDelayed({
            // A closed screen stops the chain, so nothing holds it.
            if (isDestroyed) return@postDelayed
            time--
            if (time == 0) {
                time = 60
                vGetCode.text = "发送验证码"
                vGetCode.isClickable = true
                return@postDelayed
            }
            vGetCode.text = String.format("%ss", time)
            countdown()
        }, 1000)
    }

    private fun getCode() {
        val phone = etPhone.text.toString()
        // Only exactly 11 characters pass; any other length gets the invalid-number toast and no
        // request is sent.
        if (phone.isNotEmpty() && phone.length == 11) {
            HttpHelper.authCode(phone, "apply", object : StringCallback() {
                override fun onResponse(json: JSONObject?, msg: String) {
                    toast(this@ApplyCarOwnerActivity, msg)
                    // A second answer while the countdown runs starts no second chain.
                    if (!vGetCode.isClickable) return
                    // The button is disabled only after the server answers, and stays so for the
                    // whole countdown.
                    vGetCode.isClickable = false
                    vGetCode.text = String.format("%ss", time)
                    countdown()
                }

                override fun onFail(code: Int, msg: String) {
                    log(msg)
                    toast(this@ApplyCarOwnerActivity, msg)
                }
            })
        } else {
            toast(this, "请输入正确的手机号")
        }
    }

    /**
     * Uploads one file. On success the current slot shows the local file while its tag holds the
     * server URL that commit() later sends. A null json only closes the dialog.
     */
    private fun upload(file: File) {
        dialogLoading.show(supportFragmentManager, "loading")
        HttpHelper.uploadImage(file, object : StringCallback() {
            override fun onResponse(json: JSONObject?, msg: String) {
                dialogLoading.dismiss()
                if (json != null) {
                    // optString yields an empty string when the key is absent, and that still
                    // counts as a set tag in commit().
                    val url = json.optString("url")
                    imgClickView?.load(file)
                    imgClickView?.tag = url
                }
            }

            override fun onFail(code: Int, msg: String) {
                dialogLoading.dismiss()
                toast(this@ApplyCarOwnerActivity, msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK, such as a cancelled pick, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)

                    dialogLoading.show(supportFragmentManager, "loading")

                    // Each selected item is uploaded on its own, and every result goes to the
                    // current imgClickView.
                    selectList.forEach {
                        // 优先取 Android Q 路径，其次裁剪路径，最后原图路径
                        val path = it.androidQToPath ?: it.cutPath ?: it.path
                        upload(File(path))
                        log("压缩::${it.compressPath}")
                        log("原图::${it.path}")
                        log("裁剪::${it.cutPath}")
                        log("是否开启原图::${it.isOriginal}")
                        log("原图路径::${it.originalPath}")
                        log("Android Q 特有Path::${it.androidQToPath}")
                    }
                }
            }
        }
    }

    /**
     * Filled by getArticle() and handed to WebActivity; both stay empty if that request fails,
     * since its onFail does nothing.
     */
    private var protocolTitle = ""
    private var protocolContent = ""

    private fun getArticle() {
        // The protocol title and body are held for the protocol link; the body is taken only inside
        // the title branch.
        HttpHelper.getArticle("c6", object : StringCallback() {
            override fun onResponse(json: JSONObject?, msg: String) {
                json?.let { obj ->
                    obj.optString("name")?.let {
                        protocolTitle = it
                        obj.optString("content")?.let { protocolContent = it }
                    }
                }
            }

            override fun onFail(code: Int, msg: String) {
            }
        })
    }

    /**
     * Fills the form from a saved application when the server returns one. Each image URL is also
     * stored as the slot's tag, so an unchanged saved image is resent by commit() without a new
     * upload.
     */
    private fun getInfo() {
        HttpHelper.carOwnerInfo(object : MyCallback<CarOwnBean>() {
            override fun onResponse(bean: CarOwnBean) {
                val data = bean.data
                if (data != null) {
                    etName.setText(data.name)
                    etPhone.setText(data.mobile)
                    // The code button and code row depend on status being 3.
                    vGetCode.setVisibility(data.status == 3)
                    layoutCode.setVisibility(data.status == 3)
                    etCarNum.setText(data.car_number)
                    // The front ID image, licences and car photo are all read from index 0 of
                    // their lists.
                    ivCardPositive.load(data.sfz_images[0])
                    ivCardPositive.tag = data.sfz_images[0]
                    // With a single saved ID image the back slot is hidden, and commit() then does
                    // not ask for it.
                    if (data.sfz_images.size > 1) {
                        ivCardNegative.load(data.sfz_images[1])
                        ivCardNegative.tag = data.sfz_images[1]
                    } else {
                        ivCardNegative.visibility = View.GONE
                    }
                    ivDriverLicense.load(data.jsz_image[0])
                    ivDriverLicense.tag = data.jsz_image[0]
                    ivDrivingLicense.load(data.xsz_image[0])
                    ivDrivingLicense.tag = data.xsz_image[0]
                    ivCarImage.load(data.cl_images[0])
                    ivCarImage.tag = data.cl_images[0]
                    // Status 1 and 2 lock the form, hide the protocol row and give the button a
                    // gray look with a fixed label. Any other value, 3 included, keeps it
                    // editable. Status 2 and the fallback branch show the admin note when there is
                    // one.
                    when (data.status) {
                        1 -> {
                            canEdit = false
                            layoutProtocol.visibility = View.GONE
                            vCommit.setBackgroundResource(R.drawable.bg_gray_5dp)
                            vCommit.setTextColor(ContextCompat.getColor(this@ApplyCarOwnerActivity, R.color.colorPrimary))
                            vCommit.text = "审核中"
                        }
                        2 -> {
                            canEdit = false
                            layoutProtocol.visibility = View.GONE
                            data.admin_note?.let {
                                layoutNote.visibility = View.VISIBLE
                                etNote.setText(it)
                            }
                            vCommit.setBackgroundResource(R.drawable.bg_gray_5dp)
                            vCommit.setTextColor(ContextCompat.getColor(this@ApplyCarOwnerActivity, R.color.colorPrimary))
                            vCommit.text = "已通过"
                        }
                        else -> {
                            canEdit = true
                            data.admin_note?.let {
                                layoutNote.visibility = View.VISIBLE
                                etNote.setText(it)
                            }
                        }
                    }
                    // The lock is applied here once, after the when, so all three branches share
                    // it, including the submit button.
                    etName.isEnabled = canEdit
                    etPhone.isEnabled = canEdit
                    etCarNum.isEnabled = canEdit
                    ivCardPositive.isEnabled = canEdit
                    ivCardNegative.isEnabled = canEdit
                    ivDriverLicense.isEnabled = canEdit
                    ivDrivingLicense.isEnabled = canEdit
                    ivCarImage.isEnabled = canEdit
                    vCommit.isEnabled = canEdit
                }
            }

            // On failure the form stays empty and editable.
            override fun onFail(msg: String) {
            }
        })
    }

    /**
     * Stops at the first missing value and toasts the label text of that field. With everything
     * filled except the plate number, the toast shows tvCarNum's text and nothing is sent.
     */
    private fun commit() {
        val name = etName.text.toString()
        if (name.isEmpty()) {
            toast(this, tvName.text)
            return
        }
        val phone = etPhone.text.toString()
        if (phone.isEmpty()) {
            toast(this, tvPhone.text)
            return
        }
        val code = etCode.text.toString()
        if (code.isEmpty()) {
            toast(this, tvCode.text)
            return
        }
        val carNum = etCarNum.text.toString()
        if (carNum.isEmpty()) {
            toast(this, tvCarNum.text)
            return
        }
        // A null tag means that slot never got a server URL, either from upload() or from
        // getInfo(). A back slot that getInfo() hid for a single saved image is not asked for.
        if (ivCardPositive.tag == null || (ivCardNegative.visibility == View.VISIBLE && ivCardNegative.tag == null)) {
            toast(this, tvIdCard.text)
            return
        }
        if (ivDriverLicense.tag == null) {
            toast(this, tvDriverLicense.text)
            return
        }
        if (ivDrivingLicense.tag == null) {
            toast(this, tvDrivingLicensePhoto.text)
            return
        }
        if (ivCarImage.tag == null) {
            toast(this, tvCarImage.text)
            return
        }
        if (!checkBox.isChecked) {
            toast(this, "请先同意协议")
            return
        }
        val map = mutableMapOf<String, Any>()
        // The stored user token is sent under the "openid" key.
        map["openid"] = UserInfo.getInstance().token
        map["name"] = name
        map["mobile"] = phone
        map["msg_code"] = code
        map["car_number"] = carNum
        // Each image field goes out as a JSON array; the ID card array holds the front first, then
        // the back when there is one.
        val sfzArray = JSONArray()
        sfzArray.put(ivCardPositive.tag.toString())
        ivCardNegative.tag?.let { sfzArray.put(it.toString()) }
        map["sfz_images"] = sfzArray
        val jszArray = JSONArray()
        jszArray.put(ivDriverLicense.tag.toString())
        map["jsz_image"] = jszArray
        val xszArray = JSONArray()
        xszArray.put(ivDrivingLicense.tag.toString())
        map["xsz_image"] = xszArray
        val clArray = JSONArray()
        clArray.put(ivCarImage.tag.toString())
        map["cl_images"] = clArray
        // A success toasts the server message and closes the screen, while a failure only toasts,
        // leaving the form as it was for another try.
        HttpHelper.carOwnerApply(map, object : StringCallback() {
            override fun onResponse(json: JSONObject?, msg: String) {
                toast(this@ApplyCarOwnerActivity, msg)
                finish()
            }

            override fun onFail(code: Int, msg: String) {
                toast(this@ApplyCarOwnerActivity, msg)
            }
        })
    }
}
