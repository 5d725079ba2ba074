package com.ralderen.picture.utils

import android.content.Context
import android.view.View
import android.widget.Toast

fun <T : View> T.click(action: (T) -> Unit) = setOnClickListener { action(this) }

@JvmName("clickView")
fun <T : View> click(view: T, action: (T) -> Unit) = view.click(action)

fun toast(context: Context, text: String?) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

@JvmName("toastContext")
fun Context.toast(text: String?) = toast(this, text)

/** Not null, and not an empty text. */
fun isNotNull(value: Any?) = value != null && value.toString().isNotEmpty()

@JvmName("isNotNullValue")
fun Any?.isNotNull() = isNotNull(this)
