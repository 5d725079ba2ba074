/*
 * Personal-centre screen: a three-column grid of menu entries plus the avatar, nickname and
 * membership text. initData fills mList with six icon-and-label entries. initView gives that list
 * to a MineAdapter and routes each tap by comparing the entry's label with fixed strings, so a
 * label must be changed in both places together. Each resume calls start, which posts the saved
 * token to the user-detail endpoint, loads the avatar with Glide, fills the name and membership
 * text, and keeps the returned id in userId. requestLogout and editName post the same token to the
 * logout and edit endpoints, and they reset or update the views only when the reply's status is 1.
 */
package com.ralderen.picture.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.base.BaseApplication
import com.ralderen.picture.bean.PublicBean
import com.ralderen.picture.bean.UserDetailBean
import com.ralderen.picture.bean.UserEdit
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.CustomerServiceActivity
import com.ralderen.picture.ui.activity.FeedbackActivity
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.activity.agreement.ClauseActivity
import com.ralderen.picture.ui.activity.agreement.PrivateActivity
import com.ralderen.picture.ui.activity.login.LoginActivity
import com.ralderen.picture.ui.adapter.MineAdapter
import com.ralderen.picture.utils.DateUtil
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.isNotNull
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_home_4.*
import org.json.JSONException
import org.json.JSONObject

/**
 * 个人中心
 */
class UserActivity : BaseActivity() {
    override fun initData() {
        // The order of the adds is the grid order, three per row, so these six entries make two
        // rows. The label is also the key that the click handler matches on.
        mList.add(PublicBean(R.drawable.img_mine_vip,"账户设置"))
        mList.add(PublicBean(R.drawable.img_mine_phone,"联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete,"意见反馈"))
        mList.add(PublicBean(R.drawable.img_mine_exit,"查看文件"))
        mList.add(PublicBean(R.drawable.img_mine_private,"隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register,"用户协议"))
    }

    override fun onResume() {
        super.onResume()
        // Reloads the profile on every return, for example after account settings change the
        // nickname or log the user out.
        start()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        back.click { finish() }
        val adapter = MineAdapter()
        // The span count of 3 sets the number of columns. The adapter lays items out left to
        // right.
        rvMine.layoutManager = GridLayoutManager(this,3)
        adapter.setList(mList)
        rvMine.adapter = adapter
        // The routing looks at the tapped entry's content text, not at its position. A label with
        // no matching branch falls through the when and does nothing.
        adapter.setOnItemClickListener { adapter, view, position ->
            when(mList[position].content){
                "账户设置"->startActivity(Intent(this,InformationActivity::class.java))
                "联系客服"->startActivity(Intent(this,CustomerServiceActivity::class.java))
                "会员专属权益"->startActivity(Intent(this,VipActivity::class.java))
                "查看文件"->startActivity(Intent(this,FileListActivity::class.java))
                "意见反馈"->startActivity(Intent(this,FeedbackActivity::class.java))
                "隐私协议"->startActivity(Intent(this,PrivateActivity::class.java))
                "用户协议"->startActivity(Intent(this,ClauseActivity::class.java))


            }
        }

    }

    /**
     * Stays 0 until start() receives data, and requestLogout sends it as the account id.
     */
    private var userId = 0

    /**
     * 注销账号
     */
    @Throws(JSONException::class)
    private fun requestLogout() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        // The token is removed only from a reparsed copy used for logging, and the body that is
        // posted keeps it.
        Logger.d("test", "注销账户 json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLogout,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // Any status other than 1 leaves the token, the avatar and the texts
                    // unchanged.
                    if (bean.status != 1) return
                    this@UserActivity.startActivity(
                        Intent(
                            this@UserActivity,
                            LoginActivity::class.java
                        )
                    )
                    SaveUtil.token = null
                    // Glide is bound to the application context, so the request follows the
                    // application's lifecycle and not this activity's. It puts back the default
                    // avatar.
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.img_headview_default)
                        .into(head_view)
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
        // In org.json, a null value removes the key, so the request carries only token and name.
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // The name view changes only on status 1, and the next check also requires a
                    // stored token.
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
                    // A reply with null data leaves the avatar, the name and the membership text
                    // as they were.
                    if (bean.data == null) return
                    Glide.with(BaseApplication.mContext).load(bean.data.avatar)
                        .into(head_view)
                    // Unlike InformationActivity, the name here is shown with the "昵称：" prefix.
                    tvName?.text = "昵称：${bean.data.name}"
                    userId = bean.data.id.toInt()
                    // member_time is multiplied as a Long to turn seconds into milliseconds, e.g.
                    // 1700000000 → 1700000000000. When member_time is null, the text falls back to
                    // the upgrade prompt instead of keeping the old value.
                    if (bean.data.member_time != null) tvTime?.text =
                        DateUtil.TimeYMDHM((bean.data.member_time.toInt() * 1000L).toString())
                    else tvTime?.text = "升级VIP，享受更多专属特权"
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }
    /**
     * Property initializers run when the activity is constructed, before any lifecycle callback,
     * so the list already exists when initData fills it, even though it is declared below.
     */
    private val mList:MutableList<PublicBean> = mutableListOf()

    override fun layoutId(): Int {
        return  R.layout.layout_home_4
    }
}
