package com.ralderen.picture.utils

import android.content.Context

/** The pages the agreement screens load, shipped in assets. */
object AgreementUtil {
    fun getClause(context: Context) = "file:///android_asset/clause.html"
    fun getPrivate(context: Context) = "file:///android_asset/private.html"
    fun getVipAgreement(context: Context) = "file:///android_asset/vip_agreement.html"
    fun getVipExchangeCode(context: Context) = "file:///android_asset/vip_exchange_code.html"
}
