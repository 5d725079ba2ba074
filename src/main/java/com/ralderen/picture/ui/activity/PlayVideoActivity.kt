/*
 * Plays a single video from the "url" intent extra in a Jzvd player, sends back presses to the
 * player first and releases playback when the screen pauses.
 */
package com.ralderen.picture.ui.activity

import android.view.View
import android.widget.ImageButton

import cn.jzvd.Jzvd

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.utils.click

import kotlinx.android.synthetic.main.activity_play_video.*

class PlayVideoActivity : BaseActivity() {

    var url = ""

    override fun initData() {
        url = intent.getStringExtra("url").orEmpty()
    }

    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click { finish() }
        jz_video.setUp(url, "")
    }


    override fun onBackPressed() {
        // When Jzvd returns true it has handled back itself, such as leaving fullscreen, so the
        // activity closes only otherwise.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun layoutId(): Int {
        return R.layout.activity_play_video
    }

    override fun start() {

    }
}
