package com.ralderen.picture.utils

import org.json.JSONObject

/** The backend's download request, with its own callback type; sent like [OkHttpUtils.postJson]. */
class DownloadUtils private constructor() {
    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    companion object {
        private val utils by lazy { DownloadUtils() }

        @JvmStatic
        fun getInstance() = utils
    }

    fun postJson(url: String, json: String, callBack: HttpCallBack) =
        OkHttpUtils.getInstance().postJson(url, json, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) = callBack.onSuccess(data)
            override fun onError(meg: String?) = callBack.onError(meg)
        })
}
