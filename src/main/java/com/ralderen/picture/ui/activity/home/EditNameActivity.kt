/*
 * Lets the user change their display name. start loads the account detail and fills the name
 * field, and the confirm button sends the field's text to the edit endpoint. Both requests send
 * the stored token. An edit with status 1 shows a toast and closes the screen. Any other status,
 * or a network error, leaves the screen open with only a log line.
 */
package com.ralderen.picture.ui.activity.home

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.UserDetailBean
import com.ralderen.picture.bean.UserEdit
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.isNotNull
import com.ralderen.picture.utils.click
import com.google.gson.Gson

import org.json.JSONObject

class EditNameActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_edit_name
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvConfirm).click {
            // Only text that passes isNotNull is sent. Otherwise the tap does nothing and no
            // request is made.
            if (isNotNull(findViewById<EditText>(R.id.evName).text.toString())) {
                editName(findViewById<EditText>(R.id.evName).text.toString())
            }
        }

        findViewById<ImageButton>(R.id.toolbar_back).click { finish() }
    }

    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:$json")

        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val userDetailBean: UserDetailBean = Gson().fromJson(
                    data.toString(),
                    UserDetailBean::class.java
                )
                // If the response has no data, the field keeps its layout default or whatever the
                // user has typed.
                if (userDetailBean.data == null) {
                    return
                }
                // The field is filled with the current name so the user edits it in place rather
                // than from empty.
                findViewById<EditText>(R.id.evName).setText(userDetailBean.data.name)
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }

    /**
     * Nothing is loaded here. The user-detail request is made in start.
     */
    override fun initData() {}

    private fun editName(name: String) {

        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("name", name)
        // In org.json, putting a null value removes the key, so the request body carries only
        // token and name.
        json.put("avatar", null)

        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val userEdit: UserEdit = Gson().fromJson(data.toString(), UserEdit::class.java)
                // Only status 1 counts as success. Any other status returns silently with no
                // message, keeping the screen open.
                if (userEdit.status != 1) {
                    return
                }
                showToastSuccess("修改成功")
                finish()
            }

            // Errors are only logged. The user sees no message, and the entered name stays in the
            // field so they can try again.
            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }
}
