package com.ralderen.picture.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * JSON requests to the backend and the conversion service. Replies come back on the main thread:
 * a JSON object to onSuccess; a non-2xx status, any other body or an I/O failure to onError.
 */
class OkHttpUtils private constructor() {
    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    companion object {
        private val utils by lazy { OkHttpUtils() }
        private val JSON_TYPE = MediaType.get("application/json; charset=utf-8")

        @JvmStatic
        fun getInstance() = utils
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    private val handler = Handler(Looper.getMainLooper())

    fun postJson(url: String, json: String, callBack: HttpCallBack) =
        send(Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json)).build(), callBack)

    fun getJson(url: String, map: Map<String, String>, callBack: HttpCallBack) =
        send(Request.Builder().url(withQuery(url, map)).build(), callBack)

    /** GET to the conversion service with its token. */
    fun getFileJson(url: String, map: Map<String, String>, callBack: HttpCallBack) =
        send(Request.Builder().url(withQuery(url, map)).header("token", SaveUtil.sdkToken ?: "").build(), callBack)

    /** Multipart upload to the conversion service: the map's fields and the file as "file". */
    fun uploadFileHeader(url: String, map: Map<String, String>, fileName: String, file: File, callBack: HttpCallBack) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in map) body.addFormDataPart(key, value)
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.get("application/octet-stream"), file))
        send(Request.Builder().url(url).header("token", SaveUtil.sdkToken ?: "").post(body.build()).build(), callBack)
    }

    private fun withQuery(url: String, map: Map<String, String>): HttpUrl {
        val builder = HttpUrl.get(url).newBuilder()
        for ((key, value) in map) builder.addQueryParameter(key, value)
        return builder.build()
    }

    private fun send(request: Request, callBack: HttpCallBack) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callBack.onError(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    response.use {
                        val text = it.body()?.string()
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
                        JSONObject(text ?: "")
                    }
                } catch (e: Exception) {
                    handler.post { callBack.onError(e.message ?: e.toString()) }
                    return
                }
                handler.post { callBack.onSuccess(json) }
            }
        })
    }
}
