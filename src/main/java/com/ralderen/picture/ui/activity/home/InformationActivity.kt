/*
 * Account settings screen: each resume posts the saved token to the user-detail endpoint and fills
 * the ID, name, phone and membership-expiry views from the parsed reply, keeping the returned id
 * in userId. The cancel-account button asks for confirmation and then calls requestLogout, which
 * sends that stored userId with the token, so the id it sends is non-zero only after a detail
 * request has succeeded. The logout button clears the token locally, with no network call, and
 * opens the login screen. editName posts a new nickname and updates the name view when the server
 * answers with status 1.
 */
package com.ralderen.picture.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.UserDetailBean
import com.ralderen.picture.bean.UserEdit
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.login.LoginActivity
import com.ralderen.picture.ui.view.BaseDialog
import com.ralderen.picture.utils.DateUtil
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.isNotNull
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog
import kotlinx.android.synthetic.main.activity_information.*
import org.json.JSONException
import org.json.JSONObject

class InformationActivity : BaseActivity() {
    override fun initData() {

    }

    override fun initView() {
        setTop("账户设置")

        // Returning from the edit screen triggers onResume, so start() reloads the name from the
        // server.
        setName.click {
            val intent = Intent(this, EditNameActivity::class.java)
            startActivity(intent)
        }

        cancellation.click {
            // The left button only closes the dialog. The right one starts the asynchronous
            // request and closes the dialog at once, without waiting for the reply.
            MMAlertDialog.showDialog(this, "提示", "是否要注销当前账号？", "取消", "确定", false, { dialog, _ ->
                dialog.dismiss()
            }, { dialog, _ ->
                requestLogout()
                dialog.dismiss()
            })
        }


        logout.click {
            // With no stored token the tap does nothing, so the dialog appears only for a
            // logged-in user.
            if (SaveUtil.token == null) return@click
            BaseDialog.create(this, "是否退出当前帐户", "", "确定", {
                SaveUtil.token = null
                tvName?.text = "昵称：暂未登录"
                tvTime?.text = "会员有效期：暂无开通会员"
                // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
                // activities above it are finished and that instance is brought to the front.
                startActivity(Intent(this@InformationActivity, LoginActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }, "取消", null, true, true, false).show()
        }
    }

    /**
     * Stays 0 until start() gets a reply that contains data.
     */
    private var userId = 0

    override fun onResume() {
        super.onResume()
        start()
    }

    /**
     * 注销账号
     */
    private fun requestLogout() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        // The logged copy is built by reparsing the serialized body, so removing "token" changes
        // only the log text and not the request.
        Logger.d("test", "注销账户 json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLogout,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "注销账户 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                        // Any status other than 1 leaves the token and the views unchanged.
                        if (bean.status != 1) return
                        this@InformationActivity.startActivity(Intent(this@InformationActivity, LoginActivity::class.java))
                        SaveUtil.token = null
                        tvName?.text = "昵称：暂未登录"
                        tvTime?.text = "升级VIP，享受更多专属特权"
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "注销账户 meg:$meg")
                    }
                })
    }

    /**
     * 修改昵称
     */
    @Throws(JSONException::class)
    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        // In org.json, putting a null value removes the key, so "avatar" is left out of the body.
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                        if (bean.status != 1) return
                        //登录了才更新item
                        if (isNotNull(SaveUtil.token)) tvName?.text = "昵称：$content"
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
    }

    /**
     * 获取用户信息
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A reply without data leaves every view as it was.
                        if (bean.data == null) return
                        tvID?.text = "用户ID：${bean.data.id}"
                        tvName?.text = bean.data.name
                        tvPhone.text = bean.data.mobile
                        userId = bean.data.id.toInt()
                        // Int times 1000L gives a Long, so seconds become milliseconds without Int
                        // overflow, e.g. 1700000000 → 1700000000000, which is passed as a string.
                        // When member_time is null, tvTime keeps its previous text.
                        if (bean.data.member_time != null) tvTime?.text = "会员有效期：${DateUtil.TimeYMDHM((bean.data.member_time.toInt() * 1000L).toString())}"
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
    }

    override fun layoutId(): Int = R.layout.activity_information

}
