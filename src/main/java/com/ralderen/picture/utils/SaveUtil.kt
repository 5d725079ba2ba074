package com.ralderen.picture.utils

import android.content.Context
import android.content.SharedPreferences
import com.ralderen.picture.base.BaseApplication

/**
 * Values kept across launches. token, sdkType and qbSdk are read both as properties and through
 * getX()/setX(), so the property accessors carry other JVM names.
 */
object SaveUtil {
    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences("ralderen", Context.MODE_PRIVATE)

    private fun string(key: String) = sp.getString(key, null)
    private fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()
    private fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    @get:JvmName("token")
    @set:JvmName("token")
    var token: String?
        get() = string("token")
        set(value) = put("token", value)

    fun getToken() = token
    fun setToken(value: String?) {
        token = value
    }

    /** Token of the conversion service, from its loginToken. */
    var sdkToken: String?
        get() = string("sdkToken")
        set(value) = put("sdkToken", value)

    /** The function the user chose on the home screen, e.g. "图片转PDF". */
    @get:JvmName("sdkType")
    @set:JvmName("sdkType")
    var sdkType: String?
        get() = string("sdkType")
        set(value) = put("sdkType", value)

    fun getSdkType() = sdkType

    /** The conversion service's handle type for that function, e.g. img2pdf. */
    var sdkHandleType: String?
        get() = string("sdkHandleType")
        set(value) = put("sdkHandleType", value)

    /** Whether the X5 reader came up. */
    @get:JvmName("qbSdk")
    @set:JvmName("qbSdk")
    var qbSdk: Boolean
        get() = sp.getBoolean("qbSdk", false)
        set(value) = put("qbSdk", value)

    fun getQbSdk() = qbSdk

    /**
     * The free-try gate: true while a conversion may start. A new install has one free
     * conversion; setVipType() uses it up; a member gets it back (vipType = true).
     */
    var vipType: Boolean
        get() = sp.getBoolean("vipType", true)
        set(value) = put("vipType", value)

    fun setVipType() {
        vipType = false
    }

    /** Whether the user has agreed to the terms and the privacy policy. */
    fun getPrivate() = sp.getBoolean("private", false)
    fun setPrivate(value: Boolean) = put("private", value)
}
