/*
 * Builds every backend URL from BASE on each read, so assigning BASE at run time redirects all of
 * them, and SdkApiConfig too.
 */
package com.ralderen.picture.constant

/**
 * URLs of the app backend. BASE is the one base-URL setting, shared with [SdkApiConfig].
 */
object ApiConfig {
    @JvmStatic
    var BASE = "http://localhost:8080"

    /**
     * Appends /api/ and the name, so requestOpenTime gives BASE/api/requestOpenTime. A BASE ending
     * in a slash would yield a doubled slash.
     */
    private fun api(name: String) = "$BASE/api/$name"

    val requestOpenTime get() = api("requestOpenTime")
    val requestValidation get() = api("requestValidation")
    val requestLoginValidation get() = api("requestLoginValidation")
    val requestUserDetail get() = api("requestUserDetail")
    val requestUserEdit get() = api("requestUserEdit")
    val requestLogout get() = api("requestLogout")
    val requestTourist get() = api("requestTourist")
    val requestExchange get() = api("requestExchange")
    val requestService get() = api("requestService")
    val requestVipList get() = api("requestVipList")
    val requestVipSet get() = api("requestVipSet")
    val requestVipData get() = api("requestVipData")
    val payVersion get() = api("payVersion")
    val requestChannel get() = api("requestChannel")
    val requestConfig get() = api("requestConfig")
    val requestPayType get() = api("requestPayType")
    val requestPayItem get() = api("requestPayItem")
    val requestOrder get() = api("requestOrder")
    val downloadList get() = api("downloadList")
    val downloadDel get() = api("downloadDel")
    val download get() = api("download")
}
