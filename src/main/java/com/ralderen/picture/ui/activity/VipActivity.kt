/*
 * Shows the membership plans the server returns, lets the user pick one, and starts a payment for
 * it through whichever merchant channel the server names. start() sends five independent requests
 * whose replies fill shared state: memberList and the price cards, the layout choice, vipDataBean
 * and pay_version. The selected plan lives in mId, mMoney and mTime, and every order request reads
 * those fields. When pay_version is 2, a purchase tap opens a bottom sheet that reads vipDataBean.
 * Any other value sends requestChannel and requestConfig. The "login" extra makes back navigation
 * clear the token and return to LoginActivity.
 */
package com.ralderen.picture.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.ChannelBean
import com.ralderen.picture.bean.ConfigBean
import com.ralderen.picture.bean.PayDataBean
import com.ralderen.picture.bean.PayItem
import com.ralderen.picture.bean.PublicBean
import com.ralderen.picture.bean.UserDetailBean
import com.ralderen.picture.bean.UserEdit
import com.ralderen.picture.bean.VipListResponse
import com.ralderen.picture.bean.VipSetBean
import com.ralderen.picture.bean.WeChatBean
import com.ralderen.picture.bean.payBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.agreement.VipAgreementActivity
import com.ralderen.picture.ui.activity.agreement.VipExchangeCodeActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.ui.activity.login.LoginActivity
import com.ralderen.picture.ui.adapter.RightsAdapter
import com.ralderen.picture.ui.adapter.VipPriceAdapter
import com.ralderen.picture.ui.adapter.VipRemarkAdapter
import com.ralderen.picture.ui.adapter.VipRightsNewAdapter
import com.ralderen.picture.ui.view.CustomPopWindow
import com.ralderen.picture.utils.APKVersionCodeUtils
import com.ralderen.picture.utils.KeyBoardUtils
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.MD5Utils
import com.ralderen.picture.utils.MacUtil
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.StringUtil
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class VipActivity : BaseActivity() {

    /**
     * Backs the vertical plan list in rvPrice. Its click listener reads the tapped plan straight
     * from this adapter's own data, not from memberList.
     */
    private val priceAdapter: VipPriceAdapter = VipPriceAdapter()
    private val remarkAdapter: VipRemarkAdapter = VipRemarkAdapter()
    /**
     * Replaced as a whole by each successful requestVipList reply. iniPrice and iniNewPrice index
     * into it with the card position, and they return early while it is still empty.
     */
    private var memberList = mutableListOf<VipListResponse.DataBean>()

    /**
     * The three rights lists are filled once in initData and then handed to their adapters in
     * initView. rightsList and rightsList2 hold the same entries but are separate list objects.
     */
    private var rightsList2: MutableList<PublicBean> = mutableListOf()
    private var rightsListNew: MutableList<PublicBean> = mutableListOf()
    private var rightsList: MutableList<PublicBean> = mutableListOf()
    /**
     * Starts with five fixed notes from initData. requestWalk clears it and refills it with the
     * server's remark lines when the server sends them.
     */
    private var remarkList: MutableList<PublicBean> = mutableListOf()

    /**
     * Request codes that onActivityResult compares. A PAY_CODE result must carry an "orderInfo"
     * extra, and a UNION_CODE result must carry a "pay_result" string.
     */
    private val UNION_CODE = 10
    private val PAY_CODE = 100

    /**
     * These three values are the plan sent with an order until a price card or a list row
     * overwrites them.
     */
    private var mId: Int = 10
    var mMoney: String = "30"
    private var mTime: Int = 90
    private var p: Int = -1
    private var po: Int = 0
    /**
     * Starts true and is cleared by the first vipList reply that has data, so only that first
     * reply takes the line that copies plan 0's id into mId.
     */
    private var state = true
    /**
     * Holds "login" only when the launching intent says so. In that mode, back and the walk link
     * behave differently, and resume checks membership.
     */
    private var login: String = "noLogin"

    /**
     * executePay posts the payV2 result here from its worker thread, tagged with SDK_PAY_FLAG as
     * the message's what value.
     */
    private val mHandler: Handler = VipActivityHandler()

    private var SDK_PAY_FLAG = 0

    /**
     * In login mode, returning to the screen checks whether the user has since become a member.
     * hideLoading also dismisses any spinner still open from a purchase tap that handed off to
     * another app.
     */
    override fun onResume() {
        super.onResume()

        if (login == "login") {
            requestUserDetail()
        }
        hideLoading()
    }

    /**
     * Posts the token. A reply whose data has a non-null member_time sends the user to
     * HomesActivity and closes this screen. A null data field or a network error leaves the user
     * on the screen. Only onResume and onNewIntent call this, and only in login mode.
     */
    private fun requestUserDetail() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (bean.data == null) return

                    if (bean.data.member_time != null) {
                        val intent = Intent(this@VipActivity, HomesActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * Each list is cleared before it is filled, so a second call rebuilds it rather than adding
     * duplicate entries.
     */
    override fun initData() {

        rightsListNew.clear()
        rightsListNew.add(PublicBean(R.drawable.img_rights_new1, "超低价格"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new2, "会员标识"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new3, "超大内存"))


        rightsListNew.add(PublicBean(R.drawable.img_rights_new4, "专属客服"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new5, "免除广告"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new6, "一键转换"))

        rightsListNew.add(PublicBean(R.drawable.img_rights_new7, "超快速度"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new8, "自由设置"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new9, "无限下载"))

        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))
        rightsList.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))
        rightsList.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList.add(PublicBean(R.drawable.img2_rights12, "无限台本"))

        rightsList2.clear()
        rightsList2.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList2.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList2.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))
        rightsList2.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList2.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList2.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))
        rightsList2.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList2.add(PublicBean(R.drawable.img2_rights12, "无限台本"))

        // The number in each PublicBean here matches the number that starts its text, 1 to 5. The
        // server remarks loaded in requestWalk are numbered from 0 instead.
        remarkList.clear()
        remarkList.add(PublicBean(1, "1.购买会员需先查看会员专属权益；"))
        remarkList.add(PublicBean(2, "2.软件为录屏工具，如有问题联系客服；"))
        remarkList.add(PublicBean(3, "3.客服工作时间9：00-18：00；"))
        remarkList.add(PublicBean(4, "4.活动最终解释权归公司所有；"))
        remarkList.add(PublicBean(5, "5.客服邮箱：support@service.example;"))
    }

    override fun initView() {
        // The title stays empty until requestWalk sets it to the server heading or to "VIP".
        findViewById<TextView>(R.id.toolbar_vip).text = ""
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.write_back)
        )
        // The extra is read before any listener below uses login, so the back button and tv_walk
        // see the right mode.
        if (intent.getStringExtra("login") != null) {
            login = intent.getStringExtra("login")!!
        }

        // Same branch as onBackPressed. In login mode the token is cleared before LoginActivity
        // opens, so the user has to sign in again.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setOnClickListener { view ->
            if (login == "login") {
                SaveUtil.setToken(null)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                finish()
            }
        }

        // A tap is dropped when operateLock.doing returns false for the button. pay_version is 0
        // until payVersion replies, so taps made earlier always take the channel branch.
        findViewById<Button>(R.id.btn_purchase).click {
            if (!operateLock.doing(findViewById<Button>(R.id.btn_purchase))) return@click

            if (pay_version == 2) {
                showPopListView()
            } else {
                // requestChannel and requestConfig run at the same time. requestConfig is given
                // payId 0, so its reply only stores config and starts no order unless pay_version
                // has turned 2 by then. In that case 0 falls to the toast branch.
                requestChannel()
                requestConfig(0, "sand")
            }
        }
        // Second purchase button, used by the other layout. Its behaviour is identical to
        // btn_purchase.
        findViewById<Button>(R.id.btnNewPurchase).click {
            if (!operateLock.doing(findViewById<Button>(R.id.btnNewPurchase))) return@click
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0, "sand")
            }
        }

        findViewById<TextView>(R.id.vip_agreement_new).click { view ->
            val intent = Intent(this, VipAgreementActivity::class.java)
            startActivity(intent)
        }

        // The two classic rights grids show four items per row, and the new grid below shows
        // three.
        findViewById<RecyclerView>(R.id.rvRights).layoutManager = GridLayoutManager(this, 4)
        val rightsAdapter = RightsAdapter()
        rightsAdapter.setList(rightsList)
        findViewById<RecyclerView>(R.id.rvRights).adapter = rightsAdapter

        val rightsAdapter2 = RightsAdapter()
        findViewById<RecyclerView>(R.id.rvRights2).layoutManager = GridLayoutManager(this, 4)
        rightsAdapter2.setList(rightsList2)
        findViewById<RecyclerView>(R.id.rvRights2).adapter = rightsAdapter2

        val rightsAdapterNew = VipRightsNewAdapter()
        findViewById<RecyclerView>(R.id.rvRightNew).layoutManager = GridLayoutManager(this, 3)
        rightsAdapterNew.setList(rightsListNew)
        findViewById<RecyclerView>(R.id.rvRightNew).adapter = rightsAdapterNew

        findViewById<RecyclerView>(R.id.rvRemark).layoutManager = LinearLayoutManager(this)
        remarkAdapter.setList(remarkList)
        findViewById<RecyclerView>(R.id.rvRemark).adapter = remarkAdapter

        findViewById<RecyclerView>(R.id.rvPrice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPrice).adapter = priceAdapter
        // mId, mMoney and mTime are overwritten before the lock check. A tap that the lock drops
        // therefore still changes the selected plan.
        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                mId = priceAdapter.data[pos].id
                mMoney = priceAdapter.data[pos].money
                mTime = priceAdapter.data[pos].day_time

                if (!operateLock.doing(view)) return
                if (pay_version == 2) {
                    showPopListView()
                } else {
                    requestChannel()
                    requestConfig(0, "sand")
                }

            }
        })
        // The classic layout has its own agreement link, which opens the same screen as
        // vip_agreement_new.
        findViewById<TextView>(R.id.vip_agreement).click { view ->
            val intent = Intent(this, VipAgreementActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.exchange_code_text).click { view ->
            val intent = Intent(this@VipActivity, VipExchangeCodeActivity::class.java)
            startActivity(intent)
        }

        //默认第一个选中
        iniPrice(0)
        iniNewPrice(0)

        //新的一
        findViewById<LinearLayout>(R.id.newLinPrice1).click { view ->
            iniNewPrice(0)
        }

        //新的二
        findViewById<LinearLayout>(R.id.newLinPrice2).click { view ->
            iniNewPrice(1)
        }

        //新的三
        findViewById<LinearLayout>(R.id.newLinPrice3).click { view ->
            iniNewPrice(2)
        }


        //第一个
        findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener { view ->
            iniPrice(0)
        }

        //第二个
        findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener { view ->
            iniPrice(1)
        }
        //第三个
        findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener { view ->
            iniPrice(2)
        }
        // In login mode the user is registered as a tourist before going to HomesActivity.
        // Otherwise the screen just opens HomesActivity and closes.
        findViewById<TextView>(R.id.tv_walk).click { view ->
            if (login == "login") {
                requestTourist()
            } else {
                startActivity(Intent(this, HomesActivity::class.java))
                finish()
            }
        }
        // The code is trimmed first, so input made only of spaces counts as empty and triggers the
        // prompt toast instead of a request.
        findViewById<CardView>(R.id.btExchange).click { view ->
            val code: String = findViewById<EditText>(R.id.exchange_code).editableText.toString()
                .trim()
            if (code.isNotEmpty()) {
                requestExchange(code)
            } else {
                showToastFailure("请输入兑换码")
            }
        }
    }

    /**
     * Sends the token and the code. A status of 1 shows the server's result text as success. Any
     * other status shows the same field as a failure, and a network error shows a fixed failure
     * message.
     */
    private fun requestExchange(code: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("invite_code", code)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestExchange,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (bean.status != 1) {
                        showToastFailure(bean.result)
                    } else {
                        showToastSuccess(bean.result)
                    }
                }

                override fun onError(meg: String?) {
                    showToastFailure("兑换失败")
                }
            })
    }

    /**
     * Marks the user as a tourist with is_tourist set to 1. A reply with a status other than 1
     * keeps the user on this screen. A network error still opens HomesActivity.
     */
    private fun requestTourist() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("is_tourist", 1)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestTourist,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (bean.status != 1) return
                    startActivity(Intent(this@VipActivity, HomesActivity::class.java))
                    finish()
                }

                override fun onError(meg: String?) {
                    startActivity(Intent(this@VipActivity, HomesActivity::class.java))
                    finish()
                }
            })
    }

    /**
     * The parameter shadows the field p. Callers pass 0, 1 or 2, which must also be a valid index
     * into memberList once it has data. The method selects one card of the new layout, copies that
     * plan into mId, mMoney and mTime, and writes its price to both price and newPrice.
     */
    private fun iniNewPrice(p: Int) {

        when (p) {
            0 -> {

                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false

            }

            1 -> {

                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false

            }

            2 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = true

            }

        }
        // Before the list loads, only the highlight changes, and the default or previously chosen
        // plan values stay in place.
        if (memberList.size == 0) return

        mId = memberList[p].id
        mMoney = memberList[p].money
        mTime = memberList[p].day_time
        findViewById<TextView>(R.id.price).text = "￥" + memberList[p].money
        findViewById<TextView>(R.id.newPrice).text = "￥" + memberList[p].money
    }

    /**
     * Selects one card of the classic layout. The chosen card gets a black price with white
     * savings text, while the other two get white prices with price_bottom savings text. Unlike
     * iniNewPrice, it only updates price, not newPrice.
     */
    fun iniPrice(p: Int) {
        when (p) {
            0 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false

                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false

                findViewById<TextView>(R.id.tvPrice1)
                    .setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvPrice2)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice3)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))

                findViewById<TextView>(R.id.tvContent1)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent2)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
            }

            1 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false

                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false

                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false

                findViewById<TextView>(R.id.tvPrice1)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice2)
                    .setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvPrice3)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))

                findViewById<TextView>(R.id.tvContent1)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent3)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
            }

            2 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = true

                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = true

                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = true

                findViewById<TextView>(R.id.tvPrice1)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice2)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice3)
                    .setTextColor(ContextCompat.getColor(this, R.color.black))

                findViewById<TextView>(R.id.tvContent1)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
            }

        }

        // Called from initView before data exists, so this return keeps mId at its default until
        // requestVipList calls again.
        if (memberList.size == 0) return

        mId = memberList[p].id
        mMoney = memberList[p].money
        mTime = memberList[p].day_time
        findViewById<TextView>(R.id.price).text = "￥" + memberList[p].money
    }

    /**
     * The five requests are sent without waiting for each other, and their replies can arrive in
     * any order. A purchase tap may therefore find pay_version, vipDataBean or memberList not yet
     * filled.
     */
    override fun start() {
        requestVipList()
        requestWalk()
        requestData()
        requestUser()
        payVersion()
    }

    /**
     * Fills only the name label, and the safe call covers layouts without that view. It never
     * redirects, unlike requestUserDetail, which uses the same endpoint.
     */
    private fun requestUser() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (bean.data == null) return

                    findViewById<TextView>(R.id.name)?.text = bean.data.name
                }

                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * On a reply with data, the method stores the plans, reselects card 0 in both layouts, and
     * fills the labels of three cards per layout. It reads data[0] to data[2] directly, so the
     * server has to return at least three plans.
     */
    private fun requestVipList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 156)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipList,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "会员列表 data:$data")
                    val bean = Gson().fromJson(data.toString(), VipListResponse::class.java)
                    if (bean.data != null) {
                        memberList = bean.data
                        if (state) {
                            mId = bean.data[0].id
                            state = false
                        }

                        // Runs after memberList is replaced, so the selection and mId, mMoney and
                        // mTime now follow plan 0. This resets any plan the user picked earlier.
                        iniPrice(0)
                        iniNewPrice(0)

                        findViewById<TextView>(R.id.price).text =
                            "￥" + bean.data[0].money

                        findViewById<TextView>(R.id.newPrice1).text =
                            "￥" + StringUtil.ifMoney(bean.data[0].money)

                        findViewById<TextView>(R.id.newPrice2).text =
                            "￥" + StringUtil.ifMoney(bean.data[1].money)

                        findViewById<TextView>(R.id.newPrice3).text =
                            "￥" + StringUtil.ifMoney(bean.data[2].money)

                        //新的天数
                        findViewById<TextView>(R.id.newDay1).text =
                            bean.data[0].day_time.toString() + "天"
                        findViewById<TextView>(R.id.newDay2).text =
                            bean.data[1].day_time.toString() + "天"
                        findViewById<TextView>(R.id.newDay3).text =
                            bean.data[2].day_time.toString() + "天"

                        //新的原价
                        findViewById<TextView>(R.id.newOriginal1).text =
                            ("￥" + StringUtil.ifMoney(bean.data[0].originalMoney))
                        findViewById<TextView>(R.id.newOriginal2).text =
                            ("￥" + StringUtil.ifMoney(bean.data[1].originalMoney))
                        findViewById<TextView>(R.id.newOriginal3).text =
                            ("￥" + StringUtil.ifMoney(bean.data[2].originalMoney))

                        //新的平均
                        findViewById<TextView>(R.id.newAverage1).text =
                            (bean.data[0].avg)
                        findViewById<TextView>(R.id.newAverage2).text =
                            (bean.data[1].avg)
                        findViewById<TextView>(R.id.newAverage3).text =
                            (bean.data[2].avg)

                        findViewById<TextView>(R.id.tvPrice1).text =
                            "￥" + StringUtil.ifMoney(bean.data[0].money)
                        findViewById<TextView>(R.id.tvPrice2).text =
                            "￥" + StringUtil.ifMoney(bean.data[1].money)
                        findViewById<TextView>(R.id.tvPrice3).text =
                            "￥" + StringUtil.ifMoney(bean.data[2].money)

                        //天数
                        findViewById<TextView>(R.id.tvRemark1).text =
                            bean.data[0].day_time.toString() + "天"
                        findViewById<TextView>(R.id.tvRemark2).text =
                            bean.data[1].day_time.toString() + "天"
                        findViewById<TextView>(R.id.tvRemark3).text =
                            bean.data[2].day_time.toString() + "天"
                        //原价
                        findViewById<TextView>(R.id.original1).text =
                            ("￥" + StringUtil.ifMoney(bean.data[0].originalMoney))
                        findViewById<TextView>(R.id.original2).text =
                            ("￥" + StringUtil.ifMoney(bean.data[1].originalMoney))
                        findViewById<TextView>(R.id.original3).text =
                            ("￥" + StringUtil.ifMoney(bean.data[2].originalMoney))
                        // Savings equal the original price minus the price, both passed through
                        // StringUtil.ifMoney and parsed as Double. For example, if ifMoney gives
                        // "98" and "68", the result is 30.0, and the label reads 立省30.0元 because
                        // Double's toString keeps the ".0".
                        val money1 = StringUtil.ifMoney(bean.data[0].originalMoney).toDouble() -
                                StringUtil.ifMoney(bean.data[0].money).toDouble()
                        val money2 = StringUtil.ifMoney(bean.data[1].originalMoney).toDouble() -
                                StringUtil.ifMoney(bean.data[1].money).toDouble()
                        val money3 = StringUtil.ifMoney(bean.data[2].originalMoney).toDouble() -
                                StringUtil.ifMoney(bean.data[2].money).toDouble()

                        //折扣
                        findViewById<TextView>(R.id.tvContent1).text = "立省" + money1 + "元"
                        findViewById<TextView>(R.id.tvContent2).text = "立省" + money2 + "元"
                        findViewById<TextView>(R.id.tvContent3).text = "立省" + money3 + "元"

                        // The rvPrice list gets the same plan objects that the cards show, so its
                        // rows and cards offer the same ids.
                        priceAdapter.setList(bean.data)
                        priceAdapter.notifyDataSetChanged()
                    }

                }

                override fun onError(meg: String?) {
                    Logger.d("test", "会员列表 meg:$meg")
                }
            })
    }

    /**
     * Loads the screen's display settings. is_head equal to 1 shows the primary layout with its
     * optional parts. Any other value shows the news layout. hideLoading runs after every reply,
     * including one whose data field is null.
     */
    private fun requestWalk() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipSet,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), VipSetBean::class.java)
                    if (bean.data != null) {
                        if (bean.data.data.is_head == 1) {
                            findViewById<RelativeLayout>(R.id.news).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.primary).visibility = View.VISIBLE

                            // The fixed background loads first, and the material image below
                            // replaces it when one is configured.
                            Glide.with(this@VipActivity).load(R.drawable.vip_bg_new)
                                .into(findViewById<ImageView>(R.id.vipImg))


                            // Each optional part is shown only when its id is above 0 and its
                            // payload is non-null. Otherwise it is hidden, or replaced with a
                            // default such as the black image or the "VIP" title.
                            if (bean.data.data.visit_id > 0 && bean.data.data.visit != null) {
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_walk).text =
                                    bean.data.data.visit.content
                            } else {
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.GONE
                            }

                            if (bean.data.data.material_id > 0 && bean.data.data.material != null) {

                                Glide.with(this@VipActivity).load(bean.data.data.material.content)
                                    .into(findViewById<ImageView>(R.id.vipImg))
                            } else {
                                findViewById<ImageView>(R.id.vipImg)
                                    .setImageDrawable(getDrawable(R.color.black))
                            }

                            if (bean.data.data.is_top > 0 && bean.data.data.top != null) {
                                findViewById<TextView>(R.id.head_text).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.head_text).text =
                                    bean.data.data.top.content
                            } else {
                                findViewById<TextView>(R.id.head_text).visibility = View.GONE
                            }

                            // The exchange flag controls both the agreement row and the code entry
                            // row together.
                            if (bean.data.data.is_exchange > 0) {
                                findViewById<LinearLayout>(R.id.lin_agreement).visibility =
                                    View.VISIBLE

                                findViewById<LinearLayout>(R.id.linCode).visibility =
                                    View.VISIBLE

                            } else {
                                findViewById<LinearLayout>(R.id.lin_agreement).visibility =
                                    View.GONE

                                findViewById<LinearLayout>(R.id.linCode).visibility = View.GONE
                            }

                            if (bean.data.data.head_id > 0 && bean.data.data.head != null) {
                                findViewById<TextView>(R.id.toolbar_vip).text =
                                    bean.data.data.head.content
                            } else {
                                findViewById<TextView>(R.id.toolbar_vip).text =
                                    "VIP"
                            }

                            if (bean.data.data.remark_id > 0 && bean.data.data.remark != null) {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.VISIBLE
                                remarkList.clear()

                                // The range 0..size-1 is empty when the remark list is empty, so
                                // the remarks panel then shows with no rows.
                                for (i in 0..bean.data.data.remark.content.size - 1) {
                                    remarkList.add(
                                        PublicBean(
                                            i,
                                            bean.data.data.remark.content.get(i)
                                        )
                                    )
                                }
                                remarkAdapter.setList(remarkList)
                                remarkAdapter.notifyDataSetChanged()
                            } else {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.GONE
                            }

                        } else {
                            findViewById<ImageView>(R.id.bg_new).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.vipImg).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.news).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.primary).visibility = View.GONE
                        }

                    }
                    hideLoading()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading()
                }
            })
    }

    /**
     * Stores the payment settings in vipDataBean, which showPopListView and requestConfig later
     * read. A failure leaves vipDataBean unset, and a lateinit field throws when it is read before
     * assignment.
     */
    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipData,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "支付数据 data:$data")
                    val bean = Gson().fromJson(data.toString(), PayDataBean::class.java)
                    if (bean == null) return
                    vipDataBean = bean


                }

                override fun onError(meg: String?) {
                    hideLoadings()
                    Logger.d("test", "支付数据 meg:$meg")
                }
            })
    }

    /**
     * Sends the build flavor as the channel name. pay_version only changes when the reply carries
     * data, and an error leaves it at its current value.
     */
    private fun payVersion() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("channel", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.payVersion,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), payBean::class.java)
                    if (bean.data == null) return

                    pay_version = bean.data.pay_version

                }

                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * 2 makes every purchase tap open the payment sheet. Any other value sends the tap through
     * requestChannel and requestConfig with payId 0.
     */
    var pay_version: Int = 0

    /**
     * 获取订单信息
     */
    fun requestOrder(payId: Int, code: String, p: Int) {
        // level_id carries the plan id, merchant_type carries the channel string, and pay_type
        // carries the method number. RequestOrderCallback receives the method number and this
        // activity to handle the reply.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("level_id", payId)
        json.put("merchant_type", code)
        json.put("pay_type", p)

        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder,
            json.toString(),
            RequestOrderCallback(p, this)
        )
    }

    /**
     * 获取接口渠道
     */
    private fun requestChannel() {
        // Shows the spinner and reads pay_status from the first channel entry only. Each named
        // status is passed unchanged as the merchant string to requestOrderList, together with the
        // current mId and mMoney. "false", or a reply without data, shows a suspension toast and
        // hides the spinner.
        showLoading()

        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 156)
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    if (bean.data != null) {
                        when (bean.data.get(0).pay_status) {

                            "primeval" -> {
                                requestOrderList(mId, mMoney, "primeval")
                            }
                            "alipay" -> {
                                requestOrderList(mId, mMoney, "alipay")
                            }
                            "reapal" -> {
                                requestOrderList(mId, mMoney, "reapal")
                            }
                            "sandH5" -> {
                                requestOrderList(mId, mMoney, "sandH5")
                            }
                            "sxy" -> {
                                requestOrderList(mId, mMoney, "sxy")
                            }
                            "sand" -> {
                                requestOrderList(mId, mMoney, "sand")
                            }
                            "false" -> {
                                toast(this@VipActivity, "暂停会员充值业务！")
                                hideLoading()
                            }
                        }
                    } else {
                        toast(this@VipActivity, "暂停会员充值业务！")
                        hideLoading()
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading()
                }
            })
    }

    /**
     * Written by each requestConfig reply that parses. paymentInformation reads it, so a config
     * reply must have arrived before that method runs.
     */
    lateinit var config:ConfigBean

    /**
     * Stores the config reply and then, only when pay_version is 2, starts the order for the
     * chosen method. payId 1 uses the WeChat channel string, 2 uses the Alipay channel string, and
     * anything else shows the suspension toast. The spinner is hidden before branching.
     */
    fun requestConfig(payId: Int, type: String) {
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", type)

        Logger.d("test", "配置信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "配置信息+++++ data:$data")
                    val bean = Gson().fromJson(data.toString(), ConfigBean::class.java)
                    hideLoading()
                    if (bean != null) {
                        config = bean
                    }
                    if (pay_version == 2) {
                        when (payId) {
                            1 -> {
                                // "primeval" goes through requestOrder, and any other WeChat
                                // channel string goes through payItem. Either way the string
                                // itself is sent as merchant_type.
                                if (vipDataBean.channel.get(0).pay_wx == "primeval") {
                                    requestOrder(mId, vipDataBean.channel.get(0).pay_wx, payId)
                                } else {
                                    payItem(mId, vipDataBean.channel.get(0).pay_wx, payId)
                                }
                            }
                            2 -> {
                                // For Alipay, both "primeval" and "alipay" use requestOrder. Only
                                // the remaining channel strings use payItem.
                                if (vipDataBean.channel.get(0).pay_ali == "primeval") {//原生
                                    requestOrder(mId, vipDataBean.channel.get(0).pay_ali, payId)
                                } else if (vipDataBean.channel.get(0).pay_ali == "alipay") {
                                    requestOrder(mId, vipDataBean.channel.get(0).pay_ali, payId)
                                } else {
                                    payItem(mId, vipDataBean.channel.get(0).pay_ali, payId)
                                }
                            }
                            else -> {
                                showToastFailure("已暂停支付业务")
                            }
                        }
                    }

                }

                override fun onError(meg: String?) {
                    hideLoading()
                }
            })
    }
    /**
     * Written by requestData and read without a check by requestConfig and showPopListView. Only
     * the first channel entry is ever used.
     */
    lateinit var vipDataBean: PayDataBean

    /**
     * 获取支付信息
     */
    private fun requestOrderList(id: Int, money: String, str: String) {
        // Only the token is posted. The channel string and plan id go to RequestOrderListCallback
        // together with this activity.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayType,
            json.toString(),
            RequestOrderListCallback(str, this, id)
        )
    }



    /**
     * Hides the spinner first, then asks the server for a payment item. merchant_type carries the
     * channel, pay_type carries the method, and terminal_info carries a device string.
     */
    fun payItem(id: Int, code: String, p: Int) {
        hideLoading()

        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("merchant_type", code)
        json.put("pay_type", p)
        // terminal_info joins four MacUtil values as IMEI_MAC/serial_ID. For example, the values
        // a, b, c and d produce "a_b/c_d".
        json.put(
            "terminal_info",
            MacUtil.getIMEI(this) + "_" + MacUtil.getMac(this) + "/" + MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID()
        )
        json.put("level_id", id)
        json.put("ip", MacUtil.getlocalIp())
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem,
            json.toString(),
            PayItemCallback(code, this, p)
        )
    }

    @SuppressLint("SetTextI18n")
    private fun showPopListView() {
        bgAlpha(0.5f) //调节透明度
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.template_order_payment_method, null)
        // A fresh copy of the activity layout is inflated only to give showAtLocation a view to
        // anchor to.
        val parent: View = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)
        // 当前选中的支付方式：1 微信，2 支付宝，3 暂停支付
        val selected = Ref.IntRef()
        // An IntRef is used so the row actions and the confirm action share one mutable value.
        // Whichever row is tapped last decides what confirm pays with.
        selected.element = 3

        //天数修改
        view.findViewById<TextView>(R.id.op_time).text = mTime.toString() + "天会员"

        // The check is an exact string comparison, so only the text "0.00" hides the discount
        // rows. A value such as "0" counts as a discount.
        if (vipDataBean.channel.get(0).discount.equals("0.00")) {
            view.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.GONE
            view.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.VISIBLE
            view.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.VISIBLE
        }
        view.findViewById<TextView>(R.id.op_pay_reduction).text =
            "立减" + vipDataBean.channel.get(0).discount + "元"

        //删除线
        view.findViewById<TextView>(R.id.op_original_price).text =
            "¥" + StringUtil.ifMoney(mMoney)
        view.findViewById<TextView>(R.id.op_original_price).paint.isAntiAlias = true
        view.findViewById<TextView>(R.id.op_original_price).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
        val height: Int = window.windowManager.defaultDisplay.height //获取屏幕高度
        // The dismiss listener sets the background alpha back to 1, which undoes the 0.5 dimming
        // applied above.
        val popupWindow: CustomPopWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(view) //显示的布局
            .size(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (height * 0.50).toInt()
            ) //设置显示的大小
            .setOnDissmissListener { bgAlpha(1f) }
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(parent, Gravity.BOTTOM, 0, 0)

        // A null flag or any value other than 1 hides the WeChat row. The divider is hidden
        // whenever either method is missing.
        if (vipDataBean.channel.get(0).is_pay_wx == null ||
            vipDataBean.channel.get(0).is_pay_wx != 1
        ) {
            //无此通道 - 隐藏微信支付方式
            view.findViewById<ImageView>(R.id.op_weChat_payment).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility = View.GONE
            view.findViewById<View>(R.id.op_line).visibility = View.GONE
        } else {
            //显示微信支付方式
            view.findViewById<ImageView>(R.id.op_weChat_payment).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility = View.VISIBLE
            view.findViewById<View>(R.id.op_line).visibility = View.VISIBLE

            // When the WeChat row is shown, the struck-through original price is hidden. It comes
            // back later only if Alipay is also offered.
            view.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE

        }
        if (vipDataBean.channel.get(0).is_pay_ali == null ||
            vipDataBean.channel.get(0).is_pay_ali != 1
        ) {
            //无此通道 - 隐藏支付宝支付方式
            view.findViewById<ImageView>(R.id.op_aliPay).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility = View.GONE
            view.findViewById<View>(R.id.op_line).visibility = View.GONE

            // Alipay is off here, so WeChat becomes the default at the full plan price when it is
            // offered. With neither method, the button only shows the suspension text and selected
            // stays 3.
            if (vipDataBean.channel.get(0).is_pay_wx == null ||
                vipDataBean.channel.get(0).is_pay_wx != 1
            ) {

                view.findViewById<Button>(R.id.op_button).text =
                    "暂停支付业务"
                selected.element = 3
            } else {
                view.findViewById<Button>(R.id.op_button).text =
                    "微信支付：" + StringUtil.ifMoney(mMoney) + "元"
                view.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
                view.findViewById<TextView>(R.id.op_price).text =
                    StringUtil.ifMoney(mMoney)
                selected.element = 1
            }

        } else {
            //显示支付宝支付方式
            view.findViewById<ImageView>(R.id.op_aliPay).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
            // Repeats the discount check from above after the Alipay row is shown, so the discount
            // rows follow the discount value again.
            if (vipDataBean.channel.get(0).discount.equals("0.00")) {
                view.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.GONE
                view.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.VISIBLE
                view.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.VISIBLE
            }
            // Alipay always shows the discounted amount. For example, mMoney "30" minus a discount
            // of "5.00" gives 25.0, which is then formatted by ifMoney. When Alipay is offered, it
            // is preselected even if WeChat is offered too.
            val money = mMoney.toDouble() - vipDataBean.channel.get(0).discount.toDouble()
            view.findViewById<Button>(R.id.op_button).text =
                "支付宝支付：" + StringUtil.ifMoney(money.toString()) + "元"
            view.findViewById<TextView>(R.id.op_price).text =
                StringUtil.ifMoney(money.toString())
            view.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
            selected.element = 2
        }

        // Every action receives the sheet or its view plus this activity. The row actions also
        // receive selected so they can change the method.
        view.findViewById<LinearLayout>(R.id.op_pay_close).click(PopDismissAction(popupWindow, this))
        view.findViewById<LinearLayout>(R.id.op_aliPay_item).click(AliPayPopAction(view, this, selected))
        view.findViewById<LinearLayout>(R.id.op_weChat_payment_item).click(WeChatPopAction(view, this, selected))
        val button = view.findViewById<Button>(R.id.op_button)
        // findViewById returns null when the sheet layout has no op_button, so the confirm action
        // is only attached when the button exists.
        if (button != null) {
            button.click(PopConfirmAction(popupWindow, this, selected))
        }

    }

    /**
     * Copies the order fields from payData and the merchant settings from config into one JSON
     * object, then hands that JSON as a string to PayUtil.CashierPay. config has to be set
     * already, because its fields are read without a check.
     */
    fun paymentInformation(payData: PayItem.Data) {

        //拼装支付需要的参数
        val json: JSONObject = JSONObject()
        try {
            json.put("version", payData.version)//版本号
            json.put("sign_type", "MD5")//签名类型
            json.put("mer_no", payData.mer_no)//商户号
            json.put("mer_key", payData.mer_key)
            json.put("mer_order_no", payData.mer_order_no)
            json.put("create_time", payData.create_time)
            json.put("expire_time", payData.expire_time)
            json.put("order_amt", payData.order_amt)
            json.put("notify_url", payData.notify_url)
            json.put("return_url", payData.return_url)
            json.put("create_ip", payData.create_ip)
            json.put("goods_name", payData.goods_name)
            json.put("store_id", payData.store_id)
            json.put("product_code", payData.product_code)
            json.put("clear_cycle", payData.clear_cycle)//清算模式
            val mp: JSONObject = JSONObject()
            json.put("pay_extra", payData.pay_extra)
            mp.put("mer_app_id", config.mer_app_id)
            mp.put("openid", config.openid)
            mp.put("buyer_id", config.buyer_id)
            mp.put("wx_app_id", config.wx_app_id)
            mp.put("gh_ori_id", config.gh_ori_id) //小程序原始id
            mp.put("path_url", config.path_url)
            mp.put("miniProgramType", config.miniProgramType)
            json.put("accsplit_flag", config.accsplit_flag)
            json.put("jump_scheme", config.jump_scheme)
            json.put("activity_no", config.activity_no) //活动编号
            json.put("benefit_amount", config.benefit_amount) //优惠金额

            val signKey = config.signKey
            // The map holds the fixed order fields plus activity_no and benefit_amount when they
            // are non-empty. MD5Utils.sortMap orders the entries, and the loop builds
            // "k1=v1&k2=v2&" followed by "key=" and signKey.
            val map: MutableMap<String, String> = HashMap()
            // With org.json, putting a null value removes the key, so getString then throws. The
            // catch below ends the whole block, and any fields not yet added, including sign, stay
            // out of the JSON.
            map["version"] = json.getString("version")
            map["mer_no"] = json.getString("mer_no")
            map["mer_key"] = json.getString("mer_key")
            map["mer_order_no"] = json.getString("mer_order_no")
            map["create_time"] = json.getString("create_time")
            map["order_amt"] = json.getString("order_amt")
            map["notify_url"] = json.getString("notify_url")
            map["create_ip"] = json.getString("create_ip")
            map["store_id"] = json.getString("store_id")
            map["pay_extra"] = json.getString("pay_extra")
            map["accsplit_flag"] = json.getString("accsplit_flag")
            map["sign_type"] = json.getString("sign_type")

            if (!TextUtils.isEmpty(json.optString("activity_no"))) {
                map["activity_no"] = json.getString("activity_no")
            }
            if (!TextUtils.isEmpty(json.optString("benefit_amount"))) {
                map["benefit_amount"] = json.getString("benefit_amount")
            }

            val list: List<Map.Entry<String?, String?>> =
                MD5Utils.sortMap(map)
            val str = StringBuilder()
            for ((key, value) in list) {
                str.append(key)
                str.append("=")
                str.append(value)
                str.append("&")
            }
            str.append("key").append("=").append(signKey)
            // The sign sent to CashierPay is the one the server supplied in payData.
            json.put("sign", payData.sign)
        } catch (e: Exception) {
            e.stackTrace
        }

        // Runs even after an exception above, with whatever fields had been added up to that
        // point.
        PayUtil.CashierPay(this, json.toString())

    }

    /**
     * Builds a WeChat PayReq from the server's prepay data and sends it. The request goes out only
     * when the installed WeChat reports an API level of at least PAY_SUPPORTED_SDK_INT. Otherwise
     * the method returns without any message.
     */
    fun wxPay(wechatInfo: WeChatBean) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(this, wechatInfo.data.appId, false)
        if (msgApi.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
            try {
                val request: PayReq = PayReq()
                request.appId = wechatInfo.data.appId
                request.partnerId = wechatInfo.data.partnerId
                request.prepayId = wechatInfo.data.prepayId
                request.nonceStr = wechatInfo.data.nonceStr
                request.timeStamp = wechatInfo.data.timeStamp
                request.packageValue = wechatInfo.data.packageValue
                request.sign = wechatInfo.data.sign
                request.extData = "app data"
                showToastSuccess("正在为你调起支付")
                msgApi.sendReq(request)
            } catch (e: Exception) {
                showToastFailure("异常：" + e.message)
            }
        }
    }


    /**
     * PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread. Its result
     * travels to the main thread through mHandler as a Message with what set to SDK_PAY_FLAG and
     * obj set to the result.
     */
    fun executePay(data: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(data, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Opens a WeChat mini program for the order. The program id comes from ghOriId, and the path
     * is pathUrl followed by "token_id=" and tokenId. For example, "pages/pay?" and "abc" give
     * "pages/pay?token_id=abc".
     */
    private fun startWxPay(context: Context, orderInfo: OrderInfo) {
        val appId = orderInfo.wxAppId
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)
        val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId // 填小程序原始id
        req.path =
            orderInfo.pathUrl + "token_id=" + orderInfo.tokenId //拉起小程序页面的可带参路径

        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = orderInfo.miniProgramType.toInt()
        api.sendReq(req)
    }


    /**
     * Only results with data and RESULT_OK are handled. PAY_CODE reads the OrderInfo extra, and a
     * non-empty tokenId opens the mini program. UNION_CODE turns pay_result into a message shown
     * in a dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(data == null)return
        // 支付返回结果
        if (resultCode == RESULT_OK) {
            if (requestCode == PAY_CODE) {
                val info: OrderInfo = data.getSerializableExtra("orderInfo") as OrderInfo
                if (!TextUtils.isEmpty(info.tokenId)) {
                    // 调用小程序
                    startWxPay(this, info)
                } else if (!TextUtils.isEmpty(info.tradeNo) || !TextUtils.isEmpty(info.sandTn)) {

                } else if(!TextUtils.isEmpty(info.tradeUrl)){

                }
            } else if (requestCode == UNION_CODE) {
                // A result without extras ends here, and no dialog is shown.
                val b = data.extras ?: return
                val result: String? = b.getString("pay_result")

                val str = if (result != null) {
                    // The comparisons ignore case, so "SUCCESS" and "success" both give the
                    // success message. null or any unknown word gives the error message.
                    when {
                        result.equals("success", true) -> {
                            "支付成功"
                        }
                        result.equals("fail", true) -> {
                            "支付失败"
                        }
                        result.equals("cancel", true) -> {
                            "用户取消支付"
                        }
                        else -> "支付异常"
                    }
                } else {
                    "支付异常"
                }

                val sb = AlertDialog.Builder(this)
                sb.setMessage(str)
                sb.setInverseBackgroundForced(true)
                sb.setNegativeButton("确定") { dialog, which ->
                    dialog.dismiss()
                }
                sb.create().show()
            }
        }
    }

    /**
     * Runs the same membership check as onResume for a new intent in login mode. It reads the
     * login field, not the new intent's extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (login == "login") {
            requestUserDetail()
        }
    }

    /**
     * KeyBoardUtils.isSoftInputShow runs on every touch, and then the event is dispatched as
     * usual. Its return value is not used.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        KeyBoardUtils.isSoftInputShow(this)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Mirrors the toolbar back button. In login mode, leaving this screen signs the user out and
     * reopens LoginActivity.
     */
    override fun onBackPressed() {
        if (login == "login") {
            SaveUtil.setToken(null)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            finish()
        }
    }

    override fun layoutId(): Int = R.layout.activity_vip


}
