/*
 * Runs the launch routing. onCreate asks for an open-screen wait time, waits that long, then
 * checkServicePrivate chooses between the service dialog, login, or a channel lookup. With a
 * stored token, requestChannel reads the first channel entry and either goes home or calls
 * requestUserDetail, which picks VipActivity or HomesActivity from the account's member and login
 * data. Every branch that opens a screen also finishes this activity. Network failures after the
 * wait lead to the home screen, while a failed wait-time request still waits 3000 ms before
 * routing.
 */
package com.ralderen.picture.ui.activity.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.ralderen.picture.R
import com.ralderen.picture.bean.ChannelBean
import com.ralderen.picture.bean.UserDetailBean
import com.ralderen.picture.bean.VipSetBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.ui.activity.login.LoginActivity
import com.ralderen.picture.ui.view.ServiceDialog
import com.ralderen.picture.utils.APKVersionCodeUtils
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.isNotNull
import com.google.gson.Gson

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // getTime is the only entry point. Routing happens only from its callbacks, so the splash
        // layout stays visible until the delay ends.
        getTime()
    }

    /**
     * 获取开屏等待时间
     */
    private fun getTime() {

        // The same app_id value is sent again by requestChannel.
        val json = JSONObject()
        json.put("app_id", 156)

        OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("", "getTime++++++++++++++++++++++" + data)

                val beanX: VipSetBean.DataBeanX = Gson().fromJson(
                    data.toString(),
                    VipSetBean.DataBeanX::class.java
                )
                // open_time is multiplied by 1000 to give a delay in milliseconds, so open_time 2
                // becomes 2000 ms. A response without a data object falls back to 3000 ms, the
                // same delay intentTime uses.
                val countdown = if (beanX.data != null) {
                    beanX.data.open_time * 1000
                } else {
                    3000
                }
                // The no-argument Handler binds to the Looper of the thread running this callback,
                // so the delayed check runs on that thread after countdown milliseconds.
                Handler().postDelayed({ checkServicePrivate() }, countdown.toLong())
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                // A failed wait-time request does not leave the user on the splash: routing still
                // happens after the default 3000 ms.
                intentTime()
            }
        })
    }

    private fun intentTime() {
        Handler().postDelayed({ checkServicePrivate() }, 3000)
    }

    private fun checkServicePrivate() {
        // Until the user has agreed once, the service dialog is shown before anything else.
        // Confirming stores the flag and opens login, while cancelling closes the splash without
        // opening another screen.
        if (!SaveUtil.getPrivate()) {
            ServiceDialog(this)
                .builder()
                .setOnClickItemListener(object : ServiceDialog.OnClickItemListener {
                    override fun onItemClick() {
                        SaveUtil.setPrivate(true)
                        val intent = Intent(
                            this@SplashActivity,
                            LoginActivity::class.java
                        )
                        startActivity(intent)
                        finish()
                    }
                })
                .setOnCancelListener(object : ServiceDialog.OnCancelClickListener {
                    override fun onCancelClick() {
                        finish()
                    }
                })
                .show()
        } else {
            // If the privacy flag is stored but there is no token, the user goes to login. Only a
            // stored token leads to the channel lookup and the later user-detail check.
            if (!SaveUtil.getToken().isNotNull()) {
                startActivity(
                    Intent(
                        this,
                        LoginActivity::class.java
                    )
                )
                finish()
            } else {
                requestChannel()
            }
        }
    }

    private fun gotoHome() {
        startActivity(
            Intent(
                this,
                HomesActivity::class.java
            )
        )
        finish()
    }

    /**
     * 用户信息
     */
    private fun requestUserDetail(statusNum: Int) {
        // statusNum is the first channel entry's threshold for login counts. This method compares
        // it with login_num to decide whether a non-member is sent to VipActivity.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情+++++++++++++++ data:$data")
                val bean: UserDetailBean = Gson().fromJson(
                    data.toString(),
                    UserDetailBean::class.java
                )
                // A response without a data object goes home, so missing account details never
                // lead to VipActivity.
                if (bean.data == null) {
                    val intent = Intent(
                        this@SplashActivity,
                        HomesActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                    return
                }
                // Only accounts whose member_time is null can be sent to VipActivity. Any
                // member_time value goes home.
                if (bean.data.member_time == null) {
                    val loginNum = bean.data.login_num
                    // With statusNum 3, a non-tourist whose login_num is 2 or 3 goes to
                    // VipActivity, and login_num 4 goes home. is_tourist "1" goes home whatever
                    // the count.
                    if (loginNum.toInt() <= statusNum && bean.data.is_tourist != "1") {
                        val intent = Intent(
                            this@SplashActivity,
                            VipActivity::class.java
                        )
                        // VipActivity gets this "login" string extra only on this launch path.
                        intent.putExtra("login", "login")
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(
                            this@SplashActivity,
                            HomesActivity::class.java
                        )
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent(
                        this@SplashActivity,
                        HomesActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                }
            }

            // A failed detail request goes home, so a network error here never blocks launch or
            // shows VipActivity.
            override fun onError(meg: String?) {
                val intent = Intent(
                    this@SplashActivity,
                    HomesActivity::class.java
                )
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * 查询支付方式
     */
    private fun requestChannel() {

        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 156)
        // The build flavor from APKVersionCodeUtils is sent as code, together with token and
        // app_id, in one JSON body.
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "获取支付信息+++++ json:$json")

        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:$data")
                val channelBean: ChannelBean = Gson().fromJson(
                    data.toString(),
                    ChannelBean::class.java
                )
                if (!channelBean.data.isNullOrEmpty()) {
                    // Only the first channel entry is read. Status 1 runs the user-detail check
                    // with that entry's statusNum; -1 and any other status go straight home.
                    when (channelBean.data!![0].status) {
                        -1 -> {
                            val intent = Intent(
                                this@SplashActivity,
                                HomesActivity::class.java
                            )
                            startActivity(intent)
                            finish()
                        }
                        1 -> {
                            // The first entry's statusNum is passed on as the login-count
                            // threshold for the user-detail check.
                            requestUserDetail(channelBean.data!![0].statusNum)
                        }
                        else -> gotoHome()
                    }
                } else {
                    // A response with no or an empty channel list goes to the home screen.
                    val intent = Intent(
                        this@SplashActivity,
                        HomesActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                }
            }

            // Any failure of the channel request routes home, the same as an empty channel list.
            override fun onError(meg: String?) {
                val intent = Intent(
                    this@SplashActivity,
                    HomesActivity::class.java
                )
                startActivity(intent)
                finish()
            }
        })
    }
}
