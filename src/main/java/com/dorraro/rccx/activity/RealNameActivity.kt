/*
 * Collects a name, an ID number and photos of both sides of an ID card, and submits them for
 * real-name verification. Tapping a card image records which side is being picked in
 * selectCardType and opens a single-picture picker. The picked file comes back through
 * onActivityResult and is uploaded, and the upload callback stores the returned URL for that side
 * and shows the image. Commit sends the two text fields with both stored URLs, then shows the
 * server message and closes the screen.
 */
package com.dorraro.rccx.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.ImagePickHelper
import com.dorraro.rccx.util.load
import com.dorraro.rccx.util.toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.activity_real_name.*
import org.json.JSONObject
import java.io.File

class RealNameActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each URL is set only by a successful upload of that side, so a side not yet uploaded is sent
     * as an empty string.
     */
    private var positiveUrl = ""
    private var negativeUrl = ""
    /**
     * Set on each card tap before the picker opens; upload treats any value other than "positive"
     * as the back side.
     */
    private var selectCardType = ""

    override fun layoutId(): Int {
        return R.layout.activity_real_name
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "实名认证"
        ivCardPositive.setOnClickListener(this)
        ivCardNegative.setOnClickListener(this)
        vCommit.setOnClickListener(this)
    }

    /**
     * Views are compared by identity with the layout's synthetic properties, and any other view is
     * ignored.
     */
    override fun onClick(v: View?) {
        if (v == ivCardPositive) {
            selectCardType = "positive"
            ImagePickHelper.with(this).pickSinglePicture()
        } else if (v == ivCardNegative) {
            selectCardType = "negative"
            ImagePickHelper.with(this).pickSinglePicture()
        } else if (v == vCommit) {
            postData()
        }
    }

    /**
     * Only a non-null response stores the returned url and shows the preview, so a failed upload
     * keeps the earlier url. The side is taken when the upload starts, as a later pick changes it.
     */
    private fun upload(file: File) {
        val side = selectCardType
        HttpHelper.uploadImage(file, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@RealNameActivity, msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
               if (json!=null){
                   val url = json.optString("url")
                   if (side=="positive"){
                       positiveUrl=url
                       ivCardPositive.load(file)
                   }else{
                       negativeUrl=url
                       ivCardNegative.load(file)
                   }
               }
            }
        })
    }

    private fun postData() {
        val params = hashMapOf<String, String>()
        params["name"] = etName.text.toString()
        params["ID_num"] = etCardNum.text.toString()
        params["positive_image"] = positiveUrl
        params["back_image"] = negativeUrl
        HttpHelper.realName(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@RealNameActivity, msg)
            }

            // Any server response closes the screen, including one whose json is null.
            override fun onResponse(json: JSONObject?, msg: String) {
                toast(this@RealNameActivity, msg)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only PictureSelector's results are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val media = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used, and its file path is the first non-null of
            // androidQToPath, cutPath and path.
            upload(File(media[0].androidQToPath ?: media[0].cutPath ?: media[0].path))
        }
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun newIntent(context: Context):Intent {
            return Intent(context,RealNameActivity::class.java)
        }
    }
}
