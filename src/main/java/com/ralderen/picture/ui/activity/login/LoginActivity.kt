/*
 * Runs the phone-number sign-in screen: the user requests an SMS code, ticks the agreement mark
 * and submits the number, the code and the msg_id returned by the code request. A successful code
 * request stores msg_id and starts the TimeCount countdown, which locks the resend button until it
 * finishes. A successful login saves the token in SaveUtil, then picks HomesActivity or
 * VipActivity from the channel status and the user's membership, login count and tourist flag.
 * requestChannel and requestUserDetail make the same choice in two steps, and requestFast posts
 * the token field to the same login endpoint. Back key presses skip the default handling.
 */
package com.ralderen.picture.ui.activity.login

import android.content.Intent
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.ChannelBean
import com.ralderen.picture.bean.LoginResponse
import com.ralderen.picture.bean.UserDetailBean
import com.ralderen.picture.bean.ValidationResponse
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.activity.agreement.ClauseActivity
import com.ralderen.picture.ui.activity.agreement.PrivateActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.utils.APKVersionCodeUtils
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.StatusBarUtil2
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.isNotNull
import com.ralderen.picture.utils.toast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import java.util.HashMap

class LoginActivity : BaseActivity() {

    /**
     * Countdown for the resend button; created in initData and started only after a code request
     * returns a msg_id.
     */
    private var time: TimeCount? = null

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Id returned by the last code request and sent with the code on login; it stays empty until a
     * request returns one, so an earlier login sends an empty msg_id.
     */
    private var msg_id = ""
    /**
     * Sent as the token field by requestFast; starts empty.
     */
    private var token = ""

    override fun onResume() {
        super.onResume()
        // Calls the finish callback directly to reset the resend button's text and enabled state;
        // the countdown is not cancelled, so later ticks can make the button unclickable again.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    override fun onDestroy() {
        // Cancelled before super so no further tick runs against this activity's views.
        time?.cancel()
        super.onDestroy()
    }

    override fun initData() {
        // 60000 ms at 1000 ms steps gives a one-minute resend lock with a tick about every second.
        time = TimeCount(60000, 1000)

    }

    override fun initView() {
        StatusBarUtil2.with(this).init()

        // The agreement state is held only in ivSelect's visibility; checkSelect reads it back, so
        // visible means agreed.
        selectLayout.click {
            if (ivSelect.visibility == View.VISIBLE)
                ivSelect.visibility = View.GONE
            else
                ivSelect.visibility = View.VISIBLE
        }

        tvUserRegister.click {
            startActivity(Intent(this, ClauseActivity::class.java))
        }

        tvPrivate.click {
            startActivity(Intent(this, PrivateActivity::class.java))
        }
        tvValidation.click {
            // Only the length is checked: any 11 characters after trimming pass, with no digit
            // check.
            if (etPhone.text.toString().trim().length == 11) {
                requestValidation()

            } else toast(this, "请输入正确的手机号")
        }
        tvValidationLogin.click {
            // Login requires the agreement mark; the loading view shown here is hidden in the
            // request callback.
            if (checkSelect()) {
                showLoading()
                requestValidationLogin()
            } else {
                toast(this, "请勾选协议")
            }
        }
    }

    /**
     * Posts number, code, msg_id and the build flavor as channel to the code-login endpoint,
     * parses the reply as LoginResponse and acts on its status.
     */
    private fun requestValidationLogin() {
        val json = JSONObject()
        json.put("app_id", 156)
        json.put("mobile", etPhone.text.toString().trim())
        json.put("code", etValidation.text.toString().trim())
        json.put("msg_id", msg_id)
        json.put("channel", APKVersionCodeUtils.getFlavor())

        Logger.d("test", "请求验证码登录 json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestLoginValidation,
            json.toString(),
            object :
                OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求验证码登录 data:$data")
                    // resultBean is read with safe calls, so a null result matches no branch and
                    // only hideLoading runs.
                    val resultBean = Gson().fromJson(data.toString(), LoginResponse::class.java)

                    // Each listed failure status shows its own toast and keeps the user here; an
                    // unlisted or null status does nothing beyond hiding the loading view.
                    when (resultBean?.status) {
                        -6 -> {
                            showToastFailure("登录失败")
                        }
                        -4 -> {
                            showToastFailure("验证失败")
                        }

                        -2 -> {
                            showToastFailure("验证码输入错误")
                        }
                        -1 -> {
                            showToastFailure("请重新获取验证码")
                        }
                        1 -> {

                            // Saved before navigating because requestChannel and requestUserDetail
                            // read the token from SaveUtil.
                            SaveUtil.token = resultBean.token

                            // Without channel info the user goes straight to the home page
                            when (resultBean.channel?.get(0)?.status) {
                                -1, null -> {
                                    // A channel status of -1, or a null first channel entry or
                                    // list, goes home; a status other than -1, null or 1 navigates
                                    // nowhere. A present but empty channel list makes get(0)
                                    // throw.
                                    startActivity(
                                        Intent(
                                            this@LoginActivity,
                                            HomesActivity::class.java
                                        )
                                    )
                                    // Each navigation path finishes this activity after starting
                                    // the next, so sign-in does not stay in the back stack.
                                    finish()
                                }
                                // With no user, go home; otherwise go home if member_time is set,
                                // the user is a tourist, or login_num exceeds status_num, else
                                // open VipActivity. Example: status_num "3", login_num 2, no
                                // member_time, is_tourist 0 opens VipActivity; login_num 4 goes
                                // home. When member_time is null, login_num and status_num must be
                                // non-null or the !! throws.
                                1 -> {
                                    if (resultBean.user == null) {
                                        startActivity(
                                            Intent(
                                                this@LoginActivity,
                                                HomesActivity::class.java
                                            )
                                        )
                                        finish()
                                    } else if (resultBean.user?.member_time != null || resultBean.user?.login_num!!
                                        > resultBean.channel?.get(0)?.status_num?.toInt()!!
                                        || "${resultBean.user?.is_tourist}" == "1"
                                    ) {
                                        startActivity(
                                            Intent(
                                                this@LoginActivity,
                                                HomesActivity::class.java
                                            )
                                        )
                                        finish()

                                    } else {
                                        val intent = Intent(this@LoginActivity, VipActivity::class.java)
                                        intent.putExtra("login", "login")
                                        startActivity(intent)
                                        finish()
                                    }

                                }
                            }
                        }
                    }
                    // Runs after every status branch, including those that already called finish.
                    hideLoading()
                }

                override fun onError(meg: String?) {
                    // A failed request only hides loading and logs; the user sees no message.
                    hideLoading()
                    Logger.d("test", "请求验证码登录 meg:$meg")

                }
            })
    }

    /**
     * Fetches user details for the saved token and applies the VIP rule with statusNum as the
     * limit; missing data or any error goes home.
     */
    private fun requestUserDetail(statusNum: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)

        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val resultBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (resultBean.data == null) {
                    startActivity(Intent(this@LoginActivity, HomesActivity::class.java))
                    finish()
                    return
                }

                if (resultBean.data.member_time == null) {
                    // Equal counts still lead to VipActivity: with statusNum 3, login_num 3 opens
                    // it and 4 goes home; a member or tourist always goes home.
                    if (resultBean.data.login_num.toInt() <= statusNum && resultBean.data.is_tourist != "1"
                    ) {
                        val intent = Intent(this@LoginActivity, VipActivity::class.java)
                        intent.putExtra("login", "login")
                        startActivity(intent)
                        finish()
                        return
                    }
                }

                startActivity(Intent(this@LoginActivity, HomesActivity::class.java))
                finish()
            }

            override fun onError(meg: String?) {
                // An error falls through to the home screen instead of leaving the user on
                // sign-in.
                startActivity(Intent(this@LoginActivity, HomesActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Looks up the channel status for the saved token and the manifest channel name. Status 1
     * hands off to requestUserDetail with that channel's statusNum; -1, missing data or an error
     * go home; any other status does nothing.
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 156)
        // getChannelName returns an empty string when the meta-data key is absent.
        json.put("code", getChannelName())

        Logger.d("test", "获取支付信息+++++ json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:$data")
                val resultBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (resultBean.data == null) {
                    startActivity(Intent(this@LoginActivity, HomesActivity::class.java))
                    finish()
                    return
                }
                when (resultBean.data?.get(0)?.status) {
                    1 -> {
                        // statusNum must be non-null when the status is 1, or the !! throws.
                        requestUserDetail(resultBean.data?.get(0)?.statusNum!!)
                    }
                    -1 -> {
                        startActivity(Intent(this@LoginActivity, HomesActivity::class.java))
                        finish()
                    }
                }
            }

            override fun onError(meg: String?) {
                startActivity(Intent(this@LoginActivity, HomesActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Posts the token field and manifest channel to the code-login endpoint; only status 1 saves
     * the returned token and goes home, and any other reply or error leaves the screen as it is.
     */
    private fun requestFast() {
        val json = JSONObject()
        json.put("app_id", 156)
        json.put("token", token)
        json.put("channel", getChannelName())

        Logger.d("test", "一键登录 json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestLoginValidation,
            json.toString(),
            object :
                OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "一键登录 data:$data")
                    val resultBean = Gson().fromJson(data.toString(), LoginResponse::class.java)
                    if (resultBean?.status == 1) {
                        SaveUtil.token = resultBean.token
                        startActivity(Intent(this@LoginActivity, HomesActivity::class.java))
                        finish()
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "请求验证码登录 meg:$meg")

                }
            })
    }

    private fun requestValidation() {
        // Values are strings here, so app_id goes as "156", while the JSON bodies send it as a
        // number.
        val json = HashMap<String, String>()
        json["mobile"] = etPhone.text.toString().trim()
        json["app_id"] = "156"
        OkHttpUtils.getInstance()
            .getJson(ApiConfig.requestValidation, json, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求获取验证码 data:$data")
                    val resultBean =
                        Gson().fromJson(data.toString(), ValidationResponse::class.java)
                    // The -1 status and msg_id are checked separately, so one reply can show the
                    // warning and also start the countdown.
                    if (resultBean != null)
                        if (resultBean.status == -1) {
                            toast(this@LoginActivity, "请输入正确的手机号")
                        }
                    if (resultBean != null)
                        if (resultBean.msg_id.isNotNull()) {
                            msg_id = resultBean.msg_id
                            // The countdown starts only once msg_id is stored, so the resend lock
                            // follows a successful request, not the tap.
                            time?.start()
                            toast(this@LoginActivity, "获取验证码")
                        }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "请求获取验证码meg:$meg")

                }
            })
    }

    /**
     * True when the agreement mark is shown, the state toggled by selectLayout.
     */
    private fun checkSelect(): Boolean {
        return ivSelect.visibility == View.VISIBLE
    }

    /**
     * Inner class so its callbacks can reach this activity's resend button.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Restores both clickable and enabled; onResume and onPause also call this directly.
         */
        override fun onFinish() {
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            tvValidation.isClickable = false
            // Integer division floors the seconds: 59500 ms left shows 59. Only isClickable is
            // cleared here; isEnabled is left as it is.
            tvValidation.text = "重发(" + millisUntilFinished / 1000 + ")"
        }
    }

    override fun start() {
    }

    /**
     * Reads the UMENG_CHANNEL value from the application's manifest meta-data; returns an empty
     * string when there is no package manager, no meta-data or no such key.
     */
    fun getChannelName(): String {
        var channelName = ""
        try {
            val packageManager = packageManager
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
                val metaData = applicationInfo.metaData
                if (metaData != null) {
                    val channel = metaData.getString("UMENG_CHANNEL")
                    if (channel != null) {
                        channelName = channel
                    }
                }
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return channelName
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Back presses return false without calling super, so the default back handling is never
        // started from this key.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
