package com.ralderen.picture.ui.view

import android.content.Context

import androidx.appcompat.app.AlertDialog

/**
 * A confirmation dialog. Each button runs its action (if any) and closes the dialog; an empty message
 * shows the title alone, and singleButton leaves out the negative button.
 */
object BaseDialog {
    fun create(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        positiveAction: (() -> Unit)?,
        negativeText: String,
        negativeAction: (() -> Unit)?,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean,
        singleButton: Boolean
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ -> positiveAction?.invoke() }
        if (message.isNotEmpty()) builder.setMessage(message)
        if (!singleButton) builder.setNegativeButton(negativeText) { _, _ -> negativeAction?.invoke() }
        return builder.create().apply { setCanceledOnTouchOutside(canceledOnTouchOutside) }
    }
}
