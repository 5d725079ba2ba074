/*
 * Handler bound to the Looper of the thread that creates it, whose handleMessage ignores every
 * message it receives.
 */
package com.ralderen.picture.ui.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

@SuppressLint("HandlerLeak")
class VipActivityHandler : Handler() {
    override fun handleMessage(msg: Message) {

    }
}
