/*
 * Closes the payment popup and resets the activity's background alpha to 1, the same reset
 * PopConfirmAction performs.
 */
package com.ralderen.picture.ui.activity

import android.widget.LinearLayout
import com.ralderen.picture.ui.view.CustomPopWindow

class PopDismissAction(
    val popWindow: CustomPopWindow,
    val vipActivity: VipActivity
): (LinearLayout) -> Unit{
    override fun invoke(view: LinearLayout) {
        popWindow.dissmiss()
        vipActivity.bgAlpha(1f)
    }
}
