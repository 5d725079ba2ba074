/*
 * Collects feedback with up to four attached pictures and two required text fields.
 * FeedbackAdapter shows the pictures; tapping the slot past the last picture opens a photo picker,
 * and each compressed result is appended through the adapter. The submit button checks that both
 * fields are filled before thanking the user and closing.
 */
package com.ralderen.picture.ui.activity

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.ui.activity.carw.GlideImageLoader
import com.ralderen.picture.ui.activity.carw.myPhotoPickConfig
import com.ralderen.picture.ui.adapter.FeedbackAdapter
import com.ralderen.picture.utils.MyLayoutManager
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.toast
import com.rain.crow.controller.PhotoPickConfig

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    // Picture paths handed to the adapter; its size decides which tap opens the picker and how
    // many more may be picked.
    private val picture = ArrayList<String>()

    private var feedbackAdapter: FeedbackAdapter? = null

    override fun initView() {
        setTop("意见反馈")
        pictureList.layoutManager = MyLayoutManager().also {
            it.isAutoMeasureEnabled = true
        }
        feedbackAdapter = FeedbackAdapter(this,picture,4).apply {
            setOnItemClickListener { view, position ->
                if (picture.size== position){
                    myPhotoPickConfig.Builder(this@FeedbackActivity)
                        .imageLoader(GlideImageLoader())
                        .spanCount(PhotoPickConfig.GRID_SPAN_COUNT)
                        .pickMode(PhotoPickConfig.MODE_PICK_MORE)
                        .maxPickSize(4-picture.size)
                        .setMimeType(1)
                        .showCamera(false)
                        .clipCircle(false)
                        .showOriginal(false)
                        .startCompression(true)
                        .setCallback { result ->
                            result.forEachIndexed { _, item ->
                                feedbackAdapter!!.addData(item.compressionPath)
                            }
                        }.build()
                }
            }
        }
        pictureList.adapter = feedbackAdapter
        download.click {
            // Checks run in order and stop at the first empty field, so only one prompt shows per
            // tap.
            if (editText.editableText.isNullOrEmpty())
                toast( "请输入邮箱")
            else if (phone_edit.editableText.isNullOrEmpty())
                toast("请输入手机号")
            else{
                toast("谢谢你的反馈")
                finish()
            }
        }
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun start() {
    }
}
