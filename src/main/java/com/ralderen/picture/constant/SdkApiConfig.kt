package com.ralderen.picture.constant

/**
 * URLs of the picture conversion service, under the same base as [ApiConfig].
 */
object SdkApiConfig {
    private fun sdk(name: String) = "${ApiConfig.BASE}/sdk/$name"

    val loginToken get() = sdk("loginToken")
    val upload get() = sdk("upload")
    val getPollings get() = sdk("getPollings")
}
