/*
 * Runs the main quiz screen: it loads questions into a small cache, plays each question's audio,
 * sends the chosen answer and shows a result popup, and pays out rewards through rewarded videos,
 * a wheel draw and a daily lottery. initData starts three paths. initMain creates the two reward
 * ad slots and reads device data. initPure fetches the version config, which sets isHide and then
 * either hides the withdrawal UI or starts the marquee, ad, countdown and lottery requests.
 * getQuestion fills the question cache. After an answer, control goes from onBackResponse to
 * showPop, then to selectSkip, changeQuestion and the video flow of chooseVideo, playInspireVideo
 * and confirmVideo. Most steps end in findUser, which redraws balance and progress from the
 * server.
 */
package com.welrotix.dtxzy.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.anythink.core.api.ATAdInfo
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.google.gson.Gson
import com.welrotix.dtxzy.BuildConfig
import com.welrotix.dtxzy.R
import com.welrotix.dtxzy.activity.MainActivity
import com.welrotix.dtxzy.activity.WebActivity
import com.welrotix.dtxzy.base.AppTtcg
import com.welrotix.dtxzy.base.BaseFragment
import com.welrotix.dtxzy.base.BaseRx
import com.welrotix.dtxzy.bean.CheckAnswerBean
import com.welrotix.dtxzy.bean.ConfirmVideoBean
import com.welrotix.dtxzy.bean.FindUserBean
import com.welrotix.dtxzy.bean.GetCommonConfigBean
import com.welrotix.dtxzy.bean.GetDailyTaskListBean
import com.welrotix.dtxzy.bean.GetLotteryVideoCountBean
import com.welrotix.dtxzy.bean.GetVideoRewardBean
import com.welrotix.dtxzy.bean.ListSuccessMsgBean
import com.welrotix.dtxzy.bean.NormalBean
import com.welrotix.dtxzy.bean.StartDrawBean
import com.welrotix.dtxzy.bean.getQuestionBean
import com.welrotix.dtxzy.custom.pop.CorrectNormalPop
import com.welrotix.dtxzy.custom.pop.CorrectRewardPop
import com.welrotix.dtxzy.custom.pop.DailyLotteryPop
import com.welrotix.dtxzy.custom.pop.MainNewMoneyPop
import com.welrotix.dtxzy.custom.pop.MainThroughPop
import com.welrotix.dtxzy.custom.pop.NewUserPop
import com.welrotix.dtxzy.custom.pop.RewardReceivePop
import com.welrotix.dtxzy.custom.pop.RotaryPop
import com.welrotix.dtxzy.custom.pop.WithdrawDailyPop
import com.welrotix.dtxzy.custom.pop.WrongRewardPop
import com.welrotix.dtxzy.util.CalendarReminderUtils
import com.welrotix.dtxzy.util.ConstantDispose
import com.welrotix.dtxzy.util.DataFormatUtil
import com.welrotix.dtxzy.util.DeviceUuidFactory
import com.welrotix.dtxzy.util.FastClickUtil
import com.welrotix.dtxzy.util.LogUtil
import com.welrotix.dtxzy.util.PhoneUtil
import com.welrotix.dtxzy.util.SPManager
import com.welrotix.dtxzy.util.ToastUtil
import com.welrotix.dtxzy.util.net.BaseResponse
import com.welrotix.dtxzy.util.net.RetrofitAPIManager
import com.welrotix.dtxzy.util.net.RetrofitManager
import com.qq.e.ads.nativ.express2.NativeExpressAD2
import com.qq.e.ads.nativ.express2.NativeExpressADData2
import com.qq.e.comm.util.AdError
import com.sunfusheng.marqueeview.MarqueeView
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import java.io.IOException
import java.text.DecimalFormat
import java.util.LinkedHashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Views are looked up with requireView on every use rather than cached. Nearly every network
 * callback and click handler wraps its body in try/catch and only prints the exception, so a
 * failure part-way through leaves the rest of that update undone.
 */
class MainFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set from the first findUser reply; read again only inside that same reply.
     */
    private lateinit var findUserBean :FindUserBean.DataBean
    /**
     * The question now on screen. It is set from the first cached question and then by
     * changeQuestion. findUser checks isInitialized before using it for the novice guide, because
     * the user reply can arrive before any question.
     */
    private lateinit var mQuestionBean :getQuestionBean.DataBean
    /**
     * Filled by the second request in findUser. onBackResponse indexes its first two entries, and
     * showPop(5) hands it to WithdrawDailyPop, so both rely on that reply having arrived.
     */
    private lateinit var getDailyTaskList :List<GetDailyTaskListBean.DataBean>
    /**
     * Sent as user_id in the local extras of each reward ad load; it stays 0 until findUser
     * succeeds.
     */
    private var mUserId :Int = 0//当前用户id
    /**
     * Whole units from user.cash / 100 using integer division, so cash 12345 gives 123. setMoney
     * and findUser format it for display.
     */
    private var totalReward = 0//当前余额
    /**
     * Set when the wheel popup closes. The next daily task list reply then shows popup 5 and
     * clears the flag, so the chest list follows a wheel draw once.
     */
    private var isLotteryShow = false//是否存在抽奖弹框后展示
    /**
     * True only when the NEED_COUNT_DOWN config value is "1". It is passed to the three answer
     * result popups.
     */
    private var isNeedTime = false
    private var isNew = false //是否是新用户
    /**
     * todayTaskGoal minus todayCurrentLocation from the last findUser. With a goal of 10 and 7
     * done it is 3, which appears in the tv_main_space text and in WrongRewardPop.
     */
    private var mDistanceNum = 0//需要答对题目数量
    /**
     * Set while a requested video is still loading. onRewardedVideoAdLoaded shows the ad and
     * clears it; the 3-second timer in playInspireVideo also clears it.
     */
    private var isAutoPlay = false//激励视频加载完成后是否自动播放
    /**
     * Daily lottery videos left: limit minus count from initLottery. onClick refuses the lottery
     * button when this is 0.
     */
    private var mLotteryNum = 0
    /**
     * Marks a video started from the daily lottery popup. When set, the confirmVideo reply runs
     * startDraw("7") instead of showing the reward popup. startDraw clears it after a successful
     * draw.
     */
    private var isDailyLottery = false
    /**
     * Makes the click callback send confirmVideo at most once per ad. onRewardedVideoAdClosed
     * resets it for the next ad.
     */
    private var isInspireLoad = false

    /**
     * initMain must run before initPure. It creates mRewardForce and mRewardButton, and
     * initInspireVideo, called from initPure's reply, attaches its listener to them. getQuestion
     * runs alongside the config request, so questions and user data can arrive in either order.
     */
    override fun initData(view: View) {
        super.initData(view)
        initMain()
        initPure()
        getQuestion()
    }

    //获取版本配置，决定是否隐藏提现相关内容
    private fun initPure() {
        // Pairs with the dismissDialog calls in findUser and in onBackResponse when the first
        // question arrives.
        setDialog()
        val map = LinkedHashMap<String, Any>()
        map["id"] = 1
        RetrofitManager.instance().getSubmit(ConstantDispose.getInstance().BaseUrl +
                "config/getVersionConfig", map, object : RetrofitManager.OnDownDataListener {
            override fun onResponse(url: String, json: String) {
                try {
                    val bean = Gson().fromJson(json, NormalBean::class.java)
                    // Only a reply code of 1 is acted on. Any other code shows a toast, and then
                    // neither the UI split nor findUser happens.
                    if (bean.code?:0 == 1) {
                        // isHide is true only when data is the exact string "1". It is also stored
                        // under "isHide" through SPManager, and it drives the formatting in
                        // findUser, setMoney, showPop and playInspireVideo.
                        isHide = bean.data == "1"
                        SPManager.instance().putBoolean("isHide", isHide)
                        // Hidden mode removes every withdrawal view, tells the host listener
                        // "不可提现" and relabels tv_main_wd. It skips the marquee, the reward video
                        // listener, the countdown config and the lottery count, so none of those
                        // are loaded in this mode.
                        if (isHide) {
                            requireView().findViewById<LinearLayout>(R.id.ll_main_withdraw).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_main_space).visibility = View.INVISIBLE
                            requireView().findViewById<ProgressBar>(R.id.pb_vg_have).visibility=View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_vg_new).visibility=View.GONE
                            requireView().findViewById<ImageView>(R.id.iv_main_true).visibility=View.GONE
                            requireView().findViewById<TextView>(R.id.tv_main_Couple).visibility=View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_main_main_through).visibility=View.GONE
                            requireView().findViewById<TextView>(R.id.tv_main_distance).visibility=View.GONE
                            listener?.onBtnClick("不可提现")
                            requireView().findViewById<TextView>(R.id.tv_main_wd).text="设置"
                            requireView().findViewById<ImageView>(R.id.iv_main_red).visibility=View.GONE
                        } else {
                            // Visible mode restores the withdrawal views and starts four
                            // independent requests. Their replies can come back in any order.
                            requireView().findViewById<ImageView>(R.id.iv_main_red).visibility=View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_main_space).visibility = View.VISIBLE
                            requireView().findViewById<ProgressBar>(R.id.pb_vg_have).visibility=View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_vg_new).visibility=View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.iv_main_true).visibility=View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_main_distance).visibility=View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_main_Couple).visibility=View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_main_wd).text="提现"
                            // The fixed count 5 stays only until findUser rewrites this text with
                            // mDistanceNum when the user has no withdrawal chance.
                            requireView().findViewById<TextView>(R.id.tv_main_space).text = Html.fromHtml("继续答对<font color='#F17A61'>" + "5" + "</font>道题，再次<font color='#F17A61'>提现</font>哦")
                            requireView().findViewById<LinearLayout>(R.id.ll_main_main_through).visibility=View.VISIBLE
                            initSuccess()
                            initInspireVideo()
                            initGetCommon()
                            initLottery()
                        }
                        // findUser runs in both branches, and only after isHide is known, because
                        // its balance text and withdrawal views depend on that flag.
                        findUser()
                    } else {
                        ToastUtil.showToast("请联系管理员")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Failures are ignored. isHide keeps its default false and findUser is never called
            // from here.
            override fun onFailure(url: String, error: String) {}
        })
    }
    /**
     * Fills the scrolling withdrawal feed. The row stays hidden unless the reply holds at least
     * one entry, and each entry becomes one marquee line built from city, nickName and
     * withdrawalMount.
     */
    private fun initSuccess() {
        val map = LinkedHashMap<String, Any>()
        map["id"] = 1
        RetrofitManager.instance().getSubmit(ConstantDispose.getInstance().BaseUrl +
                "cash/withdrawal/listSuccessMsg", map, object : RetrofitManager.OnDownDataListener {
            override fun onResponse(url: String, json: String) {
                try {
                    LogUtil.jLog().e("获取提现信息----"+json)
                    val bean = Gson().fromJson(json, ListSuccessMsgBean::class.java)
                    if (bean!=null) {
                        if (bean.code==1) {
                            if (bean.data!=null&&bean.data?.isNotEmpty()==true){
                                requireView().findViewById<LinearLayout>(R.id.ll_main_talk).visibility=View.VISIBLE
                                val list = ArrayList<String>()
                                bean.data?.let { for (s in it) list.add("恭喜来自${s.city}的" + s.nickName + "提现" + s.withdrawalMount + "元") }
                                requireView().findViewById<MarqueeView>(R.id.mv_main).startWithList(list)
                            }

                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(url: String, error: String) {}
        })
    }

    //获取是否需要倒计时的配置
    private fun initGetCommon() {
        // Reads the NEED_COUNT_DOWN key; isNeedTime keeps its previous value if the reply code is
        // not 1.
        val map = LinkedHashMap<String, Any>()
        map["key"] = "NEED_COUNT_DOWN"
        RetrofitManager.instance().getSubmit(ConstantDispose.getInstance().BaseUrl +
                "config/getCommonConfig", map, object : RetrofitManager.OnDownDataListener {
            override fun onResponse(url: String, json: String) {
                try {
                    LogUtil.jLog().e("获取配置---" + json)
                    val bean = Gson().fromJson(json, NormalBean::class.java)
                    if (bean.code?:0==1) {
                        isNeedTime = bean.data == "1"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(url: String, error: String) {}
        })
    }

    /**
     * Refreshes the daily lottery counter. It runs from initPure and again after each daily draw
     * in startDraw.
     */
    private fun initLottery() {
        val map = LinkedHashMap<String, Any>()
        RetrofitManager.instance().getSubmit(ConstantDispose.getInstance().BaseUrl +
                "question/videoWatchRecord/getLotteryVideoCount", map,
            object : RetrofitManager.OnDownDataListener {
                override fun onResponse(url: String, json: String) {
                    try {
                        LogUtil.jLog().e("获取相应次数---" + json)
                        val bean = Gson().fromJson(json, GetLotteryVideoCountBean::class.java)
                        if (bean.code == 1) {
                            val data = bean.data
                            // With a limit of 5 and a count of 2, mLotteryNum becomes 3 and the
                            // label reads "2/5".
                            mLotteryNum = data.dailyLotteryVideoLimit-data.dailyLotteryVideoCount
                            if (data.dailyLotteryVideoCount == data.dailyLotteryVideoLimit) {
                                requireView().findViewById<TextView>(R.id.tv_main_lottery_num).text =
                                    "${data.dailyLotteryVideoCount}/${data.dailyLotteryVideoLimit}"
                            }
                            else {
                                requireView().findViewById<TextView>(R.id.tv_main_lottery_num).text =
                                    "${data.dailyLotteryVideoCount}/${data.dailyLotteryVideoLimit}"
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(url: String, error: String) {}
            })
    }

    /**
     * Runs only for new users, from initMain. For each config entry it writes one calendar
     * reminder per day offset in dayConfigs, each starting at today's date plus startTime.
     */
    private fun initGetCalendar() {
        val map = LinkedHashMap<String, Any>()
        map["key"] = "CALENDAR_EVENT"
        RetrofitManager.instance().getSubmit(ConstantDispose.getInstance().BaseUrl +
                "config/getCommonConfig", map, object : RetrofitManager.OnDownDataListener {
            override fun onResponse(url: String, json: String) {
                try {
                    LogUtil.jLog().e("获取日历配置---" + json)
                    val bean = Gson().fromJson(json, GetCommonConfigBean::class.java)
                    if (bean.code == 1) {
                        for (config in bean.data) {
                            // The text before the first "-" in timeConfig is the start time and
                            // the text after it is the end time. A value without "-" throws at
                            // index 1, and the catch then skips every remaining entry.
                            val startTime =
                                config.timeConfig.toString().split("-")[0]//获取日历开始时间
                            val endTime = config.timeConfig.toString().split("-")[1]//获取日历结束时间
                            val dayStand1 =
                                DataFormatUtil.string6Data(startTime)
                            val dayStand2 =
                                DataFormatUtil.string6Data(endTime)
                            LogUtil.jLog().e("$dayStand1   $dayStand2   ")
                            // Today's date text from long3String is joined with the start time and
                            // parsed back into milliseconds, giving today at that start time.
                            val time =
                                DataFormatUtil.string2Data(
                                    DataFormatUtil.long3String(System.currentTimeMillis()) +
                                            " " + startTime
                                )
                            // Events with the same title are deleted first, so running this again
                            // replaces the reminders instead of adding duplicates.
                            CalendarReminderUtils.deleteCalendarEvent(activity, config.title)
                            for (i in config.dayConfigs.indices) {
                                // Each day offset adds whole days. An offset of 2 adds 2 * 24 *
                                // 3600 * 1000 = 172800000 ms. The event length is the difference
                                // between the two parsed times.
                                CalendarReminderUtils.addCalendarEvent(
                                    activity,
                                    config.title,
                                    config.content,
                                    time + config.dayConfigs[i].toInt() * 24 * 3600 * 1000,
                                    dayStand2 - dayStand1,
                                    1
                                )
                            }

                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(url: String, error: String) {}
        })
    }

    /**
     * Holds the native ad loader that initToastAd creates once the question cache is full.
     */
    private var mNativeExpressAD2: NativeExpressAD2? = null//原生广告
    /**
     * The current batch of loaded native ads. The result popups show the entry at mAdPosition, and
     * it is null until the first load succeeds.
     */
    private var mAds :List<NativeExpressADData2>? = null//原生广告
    /**
     * Index into mAds of the ad for the next result popup; selectSkip advances it.
     */
    private var mAdPosition = 0//全量缓存广告位置
    /**
     * First ad of the latest batch; destroyAd releases only this one.
     */
    private var mNativeExpressADData2: NativeExpressADData2? = null//原生广告
    /**
     * Called once, after the question cache fills in visible mode. Each successful load replaces
     * the whole batch and resets the index to 0; a failed load only logs.
     */
    private fun initToastAd(){
        mNativeExpressAD2 = NativeExpressAD2(activity, ConstantDispose.getInstance().adNet_codeId,
            object : NativeExpressAD2.AdLoadListener{
                override fun onNoAD(adError: AdError?) {
                    LogUtil.jLog().e("信息流无广告")

                }

                override fun onLoadSuccess(adDataList: MutableList<NativeExpressADData2>?) {
                    if (adDataList!!.size > 0){
                        mAds = adDataList
                        mAdPosition = 0
                        mNativeExpressADData2 = adDataList[0]
                    }

                }
            })
        loadExpressAd(false)
    }

    /**
     * The ad is sized to the screen width minus 74 dp, at a 16:9 height. For phoneWidth 1080, if
     * dp2px(74) gives 222, width is 858 px and height is 858 / 1.77778 ≈ 482.6 px; both are
     * converted to dp. Screens 300 px wide or narrower use fixed values. loadAd(3) asks for three
     * ads, and remove destroys the old first ad after the new request is sent.
     */
    private fun loadExpressAd(remove: Boolean) {
        try {
            val width = phoneWidth.toFloat() - PhoneUtil.dp2px(activity, 74f)
            val widthDp = PhoneUtil.px2dip(activity, if (phoneWidth > 300) width else 312f)
            val height = if (phoneWidth > 300) {
                (width / 1.77778).toFloat()
            } else {
                175f
            }
            val heightDp = PhoneUtil.px2dip(activity, height)

            mNativeExpressAD2?.setAdSize(widthDp, heightDp)
            mNativeExpressAD2?.loadAd(3)
            if (remove) destroyAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun destroyAd() {
        if (null != mNativeExpressADData2) mNativeExpressADData2?.destroy()
    }



    /**
     * Filled in initMain; used for ad sizing and passed to CorrectRewardPop and WrongRewardPop.
     */
    private var phoneWidth = 0//手机屏幕宽度
    private var phoneHeight = 0//手机屏幕高度

    /**
     * One-time setup: it builds the two reward ad slots, reads deviceId, resets the counters to 0,
     * measures the screen and registers click listeners. For a new user it also opens popup 8 and
     * books calendar reminders.
     */
    private fun initMain() {
        try {
            // mRewardForce plays when mPlayInspireType is 0 and mRewardButton when it is 1.
            // inspireLoad and playInspireVideo keep the same mapping.
            mRewardForce = ATRewardVideoAd(activity, ConstantDispose.getInstance().TopOn_Force)//强制看视频
            mRewardButton = ATRewardVideoAd(activity, ConstantDispose.getInstance().TopOn_button)//玩法宝典唤起视频
            val uuid = DeviceUuidFactory.getInstance()
            // getAnswer refuses to submit while this is empty.
            deviceId = uuid.deviceUuid.toString()
            requireView().findViewById<TextView>(R.id.tv_main_answeredCount).text =
                Html.fromHtml("第<font color='#69A87F'>" + 0 + "</font>题")
            requireView().findViewById<TextView>(R.id.tv_main_rightCount).text =
                Html.fromHtml("答对数：<font color='#69A87F'>" + 0 + "</font>")
            requireView().findViewById<TextView>(R.id.tv_main_new_rite).text =
                Html.fromHtml("<font color='#FD6E02'>0</font>/0")
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            phoneWidth = dm.widthPixels
            phoneHeight = dm.heightPixels
            // The isNewUser extra comes from the launching activity's intent. It also makes the
            // first question's audio wait until popup 8 is closed.
            isNew = activity!!.intent.getBooleanExtra("isNewUser", false)
            if (isNew) {
                showPop(8)
                initGetCalendar()
            }

            // All eight views route to onClick, which compares the clicked view against each of
            // them in turn.
            requireView().findViewById<TextView>(R.id.tv_vg_left).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_vg_right).setOnClickListener(this)
            requireView().findViewById<RelativeLayout>(R.id.ll_vg_add).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.ll_vg_new).setOnClickListener(this)
            requireView().findViewById<LottieAnimationView>(R.id.lav_main_daily).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.lav_main_through).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.iv_main_daily).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.iv_main_lottery).setOnClickListener(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    //获取登陆人的信息
    fun findUser() {
        BaseRx.makeCall(RetrofitAPIManager.findUser(), Consumer<BaseResponse<FindUserBean.DataBean>> { response ->
            findUserBean = response.data!!
            if (response.code == 1) {
                requireView().findViewById<TextView>(R.id.tv_vg_left).setBackgroundResource(R.mipmap.ic_main_answer)
                requireView().findViewById<TextView>(R.id.tv_vg_right).setBackgroundResource(R.mipmap.ic_main_answer)
                LogUtil.jLog().e("个人信息 ---  " + Gson().toJson(findUserBean))
                val bean = findUserBean
                val user = bean.user
                // Each milestone event fires whenever a findUser reply has exactly that answered
                // count. Since findUser is called many times, the same milestone can be sent more
                // than once.
                when (user.answeredCount) {
                    20 -> MobclickAgent.onEvent(activity, "qmcy_answer_20")
                    50 -> MobclickAgent.onEvent(activity, "qmcy_answer_50")
                    100 -> MobclickAgent.onEvent(activity, "qmcy_answer_100")
                    500 -> MobclickAgent.onEvent(activity, "qmcy_answer_500")
                    else -> {
                    }
                }
                mUserId = user.id
                // Integer division, so a cash value of 199 shows as 1.
                totalReward = user.cash/100
                val df = DecimalFormat("#.##")
                requireView().findViewById<TextView>(R.id.tv_main_answeredCount).text =
                    Html.fromHtml("第<font color='#69A87F'>" + user.answeredCount + "</font>题")
                requireView().findViewById<TextView>(R.id.tv_main_rightCount).text =
                    Html.fromHtml("答对数：<font color='#69A87F'>" + user.rightCount + "</font>")



                // These two use float division: needGetCashCount 150 becomes 1.5, shown as "1.5元".
                val needGetCash = bean.needGetCashCount.toFloat() / 100//还需赚取红包
                val cashAmount = bean.cashAmount.toFloat() / 100//本次可提现
                val todayTaskGoal = user.todayTaskGoal
                val todayCurrentLocation = user.todayCurrentLocation
                mDistanceNum = todayTaskGoal - todayCurrentLocation

                // The stored withdrawalChance flag is set to false when the user has exactly one
                // right answer.
                if (user.rightCount == 1) {
                    SPManager.instance().putBoolean("withdrawalChance", false)
                }
                if (user.consecutiveCorrectAnswer!=0){
                    requireView().findViewById<LinearLayout>(R.id.ll_main_couple).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_main_Couple).text=user.consecutiveCorrectAnswer.toString()
                    
                }else{
                    requireView().findViewById<LinearLayout>(R.id.ll_main_couple).visibility=View.INVISIBLE
                }
                requireView().findViewById<ProgressBar>(R.id.pb_vg_have).max = todayTaskGoal
                // Progress never shows below one third of the goal. With a goal of 30, location 5
                // gives 5/30 ≈ 0.167 and draws 10, while location 12 gives 0.4 and draws 12. A
                // goal of 0 gives NaN, which fails the test, so location is drawn.
                if ((todayCurrentLocation.toDouble() / todayTaskGoal.toDouble()) < 0.333) {
                    requireView().findViewById<ProgressBar>(R.id.pb_vg_have).progress = todayTaskGoal / 3
                } else {
                    requireView().findViewById<ProgressBar>(R.id.pb_vg_have).progress = todayCurrentLocation
                }
                requireView().findViewById<TextView>(R.id.tv_main_new_rite).text =
                    Html.fromHtml("<font color='#FD6E02'>$todayCurrentLocation</font>/$todayTaskGoal")

                // Above 10000, the value is divided by 10000 and formatted with at most two
                // decimals: 123456 shows as "金币12.35".
                if (isHide) {
                    if (totalReward>10000){
                        requireView().findViewById<TextView>(R.id.tv_vg_money).text = "金币" + df.format(totalReward.toFloat() / 10000)
                    }
                    else{
                        requireView().findViewById<TextView>(R.id.tv_vg_money).text = "金币" + totalReward
                    }
                } else {
                    // While isLateLoad is set, a reward animation is still pending. The balance
                    // text is then left for setMoney to write when the animation ends, and
                    // setMoney clears the flag.
                    if (!isLateLoad) {
                        if (totalReward>10000){
                            requireView().findViewById<TextView>(R.id.tv_vg_money).text =
                                df.format(totalReward.toFloat() / 10000) + "万元"
                        }
                        else{
                            requireView().findViewById<TextView>(R.id.tv_vg_money).text =
                                totalReward.toString() + "元"
                        }

                    }
                    // Without a withdrawal chance, the two withdraw animations are hidden and
                    // stopped and the host is told "不可提现". Otherwise the three animations are
                    // started only if they are not already running or visible, so repeated
                    // findUser replies do not restart them.
                    if (!bean.isWithdrawalChance) {
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tv_main_space).text= Html.fromHtml("继续答对<font color='#F17A61'>" + mDistanceNum + "</font>道题，再次<font color='#F17A61'>提现</font>哦")
                        listener?.onBtnClick("不可提现")
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_red).pauseAnimation()
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw1).visibility = View.INVISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw1).pauseAnimation()

                    } else {
                        requireView().findViewById<TextView>(R.id.tv_main_space).text =
                            Html.fromHtml("恭喜您可<font color='#FD6E02'>立即提现</font>")
                        listener?.onBtnClick("可提现")
                        if (!requireView().findViewById<LottieAnimationView>(R.id.lav_main_red).isAnimating) {
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_red).playAnimation()
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_red).loop(true)
                        }
                        if (requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw).visibility==View.INVISIBLE){
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw).visibility = View.VISIBLE
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw).playAnimation()
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw).loop(true)
                        }
                        if (requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw1).visibility==View.INVISIBLE){
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw1).visibility = View.VISIBLE
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw1).playAnimation()
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_can_withdraw1).loop(true)
                        }
                    }
                    requireView().findViewById<TextView>(R.id.tv_main_distance).text =
                        Html.fromHtml("再赚<font color='#F17A61'>" + needGetCash + "元</font><br>可提现<font color='#F17A61'>" + cashAmount + "元</font>")
                    //新手引导指向正确答案
                    var q1 = if (bean.isNoviceGuide && ::mQuestionBean.isInitialized) mQuestionBean.answerList[0] else null
                    // The novice guide points at whichever of the first two answers has isRight 1,
                    // and hides both when neither does, the guide is off or the first question has
                    // not arrived yet.
                    if (q1 != null && q1.isRight == 1) {
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_left).visibility = View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_left).playAnimation()
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_left).loop(true)
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_right).visibility = View.INVISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_right)
                            .pauseAnimation()
                    } else {
                        q1 = if (bean.isNoviceGuide && ::mQuestionBean.isInitialized) mQuestionBean.answerList[1] else null
                        if (q1 != null && q1.isRight == 1) {
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_left).visibility = View.INVISIBLE
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_left)
                                .pauseAnimation()
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_right)
                                .visibility = View.VISIBLE
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_right)
                                .playAnimation()
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_right)
                                .loop(true)
                        } else {
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_left).visibility = View.INVISIBLE
                            requireView().findViewById<LottieAnimationView>(R.id.lav_main_guide_right)
                                .visibility = View.INVISIBLE
                        }
                    }
                    // Written on every visible-mode reply with code 1.
                    SPManager.instance().putBoolean("isUserNotNew", true)

                }
            }
            // Runs for every reply that reaches this point, whatever its code.
            dismissDialog()
        })
        // The task list is stored whenever data is present, but it is drawn only for code 1 in
        // visible mode.
        BaseRx.makeCall(RetrofitAPIManager.getDailyTaskList(), Consumer<BaseResponse<List<GetDailyTaskListBean.DataBean>>> { response ->
            if (response.data!=null){
                getDailyTaskList = response.data!!
                LogUtil.jLog().e("每日任务进度-----" + Gson().toJson(getDailyTaskList))
                if (response.code == 1) {
                    if (!isHide) onBackResponse("task/getDailyTaskList")
                }

            }

        })
    }

    /**
     * Each successful reply goes to onBackResponse, which requests the next question until the
     * cache is full, so one call here starts a chain of requests. A non-1 code shows the message
     * and ends the chain.
     */
    private fun getQuestion() {
        BaseRx.makeCall(RetrofitAPIManager.getQuestion(), Consumer<BaseResponse<getQuestionBean.DataBean>> { response ->
            val bean = response.data!!
            if (response.code == 1) {
                onBackResponse("question/hgQuestion/getQuestion", bean)
            } else {
                ToastUtil.showToast(response.msg)
            }
        })
    }

    /**
     * Records which button was pressed, so the checkAnswer reply colors the right one.
     */
    private var isLeftCheck = true
    /**
     * Set by onClick from the chosen answer, and checked in getAnswer before sending.
     */
    private var answerId = ""
    private var questionId = ""
    /**
     * Stops both the activity's music and the question audio and hides the finish animation, then
     * checks that deviceId, questionId and answerId are all present before sending the answer. The
     * result is handled in onBackResponse.
     */
    private fun getAnswer() {
        (activity as MainActivity).stopMediaPlay()
        requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).visibility =
            View.INVISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).pauseAnimation()
        stopMediaPlay()
        try {
            LogUtil.jLog().e("问题点 $questionId, $answerId")
            if (deviceId.isEmpty()) {
                ToastUtil.showToast("未检测到deviceId,请退出重试")
                return
            }

            if (questionId.isEmpty()) {
                ToastUtil.showToast("未检测到questionId,请退出重试")
                return
            }

            if (answerId.isEmpty()) {
                ToastUtil.showToast("未检测到answerId,请退出重试")
                return
            }

            if (deviceId == null || questionId == null || answerId == null) {
                ToastUtil.showToast("未检测到数据,请退出重试")
                return
            }

            // On code 1 the reply is stored in mCheckAnswerBean before onBackResponse reads it;
            // any other code only shows the server message.
            BaseRx.makeCall(RetrofitAPIManager.checkAnswer(questionId, answerId),
                Consumer<BaseResponse<CheckAnswerBean.DataBean>> { response ->
                    if (response.code == 1) {
                        mCheckAnswerBean = response.data!!
                        MobclickAgent.onEvent(activity, "answer_qmcy")
                        onBackResponse("question/hgAnswer/checkAnswer")
                    } else {
                        ToastUtil.showToast(response.msg)
                    }
                })
            // Set once the request is sent, without waiting for its reply.
            isUserChange = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tag of the video most recently chosen; confirmVideo sends it back.
     */
    private var answerTag = ""

    /**
     * Picks the tag and reports the scene to the server. Callers call playInspireVideo straight
     * after this, without waiting for the reply.
     */
    private fun chooseVideo() {
        // Scenes 1 and 2 and 7 from the daily lottery, which play the button slot, use mTagButton,
        // scene 3 uses mTagForce, scenes 4 and 5 use mTagGOLD, and any other scene uses mTagForce.
        // The tag is the UUID given to the ad as user_custom_data in inspireLoad, and confirmVideo
        // sends the same answerTag again.
        answerTag = when (mVideoType) {
            1 -> {
                mTagButton
            }
            3 -> {
                mTagForce
            }
            2 -> {
                mTagButton
            }
            7 -> {
                mTagButton
            }
            4 -> {
                mTagGOLD
            }
            5 -> {
                mTagGOLD
            }
            else -> {
                mTagForce
            }
        }
        LogUtil.jLog().e("$answerTag $mVideoType")
        // The body carries deviceId, the tag and the scene number mVideoType.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("deviceId", deviceId)
            jsonObject.put("tag", answerTag)
            jsonObject.put("scene", mVideoType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        LogUtil.jLog().e("$jsonObject")
        RetrofitManager.instance().post(ConstantDispose.getInstance().BaseUrl +
                "question/hgAnswer/chooseVideo", jsonObject.toString(), object : RetrofitManager.OnDownDataListener {
            override fun onResponse(url: String, json: String) {
                try {
                    val bean = Gson().fromJson(json, GetVideoRewardBean::class.java)
                    if (bean != null) {
                        if (bean.code == null || bean.code != 1) {
                            ToastUtil.showToast(bean.msg)
                        } else {
                            val data = bean.data
                            LogUtil.jLog().e("获取激励视频 ---  " + Gson().toJson(data))
                            // A reply message equal to the repeat-click text, or any message
                            // longer than 10 characters, is shown as a toast. Otherwise, only
                            // scene 4 switches mPlayInspireType to 2, posts chooseVideo again and
                            // tries to play.
                            if ("用户已选择观看视频，请勿重复点击" == data.message) {
                                ToastUtil.showToast(data.message)
                            }
                           else if (null != data.message && 10 < data.message.length) {
                                ToastUtil.showToast(data.message)
                            } else if (mVideoType == 4) {
                                mPlayInspireType = 2
                                chooseVideo()
                                playInspireVideo()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(url: String, error: String) {
                ToastUtil.showToast(error)
            }
        })
    }

    //加载激励
    private fun inspireLoad(type: Int, isReload: Boolean = true) {
        if (!isHide) {
            when (type) {
                0 -> {
                    if (isReload) mTagForce = UUID.randomUUID().toString()
                    val map = LinkedHashMap<String, Any>()
                    map["user_id"] = mUserId
                    map["user_custom_data"] = mTagForce
                    mRewardForce?.setLocalExtra(map)
                    mRewardForce?.load()
                }
                1 -> {
                    if (isReload) mTagButton = UUID.randomUUID().toString()
                    val map = LinkedHashMap<String, Any>()
                    map["user_id"] = mUserId
                    map["user_custom_data"] = mTagButton
                    mRewardButton?.setLocalExtra(map)
                    mRewardButton?.load()
                }
                else -> {
                }
            }
        }
    }


    /**
     * Player for short sound effects. Each initMediaPlayer call makes a new one and overwrites
     * this reference.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Player for the current question's audio. initGetQuestion builds it, startMediaPlayer
     * prepares it and stopMediaPlay releases it and sets it to null.
     */
    private var mTitleMediaPlayer: MediaPlayer? = null


    /**
     * Video
     */
    private var mRewardForce: ATRewardVideoAd? = null//强制看视频
    /**
     * UUID tag of the ad loaded in mRewardForce. It is sent both as user_custom_data and, through
     * chooseVideo, to the server.
     */
    private var mTagForce = ""
    private var mRewardButton: ATRewardVideoAd? = null//玩法宝典唤起视频
    /**
     * UUID tag of the ad loaded in mRewardButton.
     */
    private var mTagButton = ""
    private var mTagGOLD = ""
    private var isHide = false//是否隐藏提现相关内容
    /**
     * Time of the last accepted click, handed to FastClickUtil.isFastClick.
     */
    private var currentTime: Long = 0//上次点击时间，用于点击防抖
    /**
     * showPop sets it before building a popup, and most popup buttons clear it. onResume does not
     * restart question audio while it is set.
     */
    var isPopShowing: Boolean = false//自定义弹框处于展示状态
    private lateinit var mCheckAnswerBean: CheckAnswerBean.DataBean//答题结果请求结果
    private var correctRewardPop: CorrectRewardPop? = null//正确恭喜领取金币弹框
    private lateinit var mConfirmVideoBean: ConfirmVideoBean.DataBean//奖励信息实体类
    private var correctNormalPop: CorrectNormalPop? = null//正确未领取金币弹框
    private var wrongRewardPop: WrongRewardPop? = null//错误还能领取金币弹框
    private var rewardReceivePop: RewardReceivePop? = null//领取奖励弹框
    /**
     * Question cache. Index 0 is on screen, and onBackResponse and changeQuestion keep it topped
     * up.
     */
    private var mQuestionList = ArrayList<getQuestionBean.DataBean>()
    /**
     * Set after an answer is sent and after a successful daily draw.
     */
    var isUserChange: Boolean = false//判断数值是否需要更新
    /**
     * Scene number sent as "scene" to chooseVideo and confirmVideo, and used by chooseVideo to
     * pick a tag. Here 1 is the double-reward video, 2 is revive, 3 is the forced video and 7 is
     * the daily lottery.
     */
    private var mVideoType = 1
    /**
     * Set by a revive and passed to RewardReceivePop. The reward popup buttons and the "下一题" path
     * reset it.
     */
    private var isReActive = false//是否是复活过后弹框展示
    /**
     * Makes the first full cache start the ad loads only once.
     */
    private var isFirstAddInspire = true
    private var isLateLoad = false//复活道题后在更新界面，否则界面上数值紊乱
    private var mPlayInspireType = 0//激励视频信息根据此进行 强制看视频 与玩法宝典 播放信息进行区别
    /**
     * Set before a video is shown, so that the onResume after the ad closes skips reloading
     * question audio. onResume clears it.
     */
    private var isJoinInspire = false //判断是不是激励视频播放后返回界面

    /**
     * 2 after the user clicks the ad and 0 after the ad closes. It is sent as advertEvent and
     * decides in onRewardedVideoAdClosed whether confirmVideo still has to run.
     */
    private var mAdvertEvent: Int = 0


    /**
     * Central handler for replies, keyed by endpoint path. The question key also carries the
     * fetched question. The loading dialog is closed after every key, including on an exception.
     */
    private fun onBackResponse(key: String, questionBean: getQuestionBean.DataBean? = null) {
        try {
            when (key) {
                "question/hgAnswer/checkAnswer" -> {
                    LogUtil.jLog().e("回答问题 ---  " + Gson().toJson(mCheckAnswerBean))
                    // The answer button turns green or red, and sound 8 or 7 plays.
                    if (mCheckAnswerBean.isRight) {
                        if (isLeftCheck) {
                            requireView().findViewById<TextView>(R.id.tv_vg_left).setBackgroundResource(R.mipmap.ic_main_answer_ok)
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_vg_right).setBackgroundResource(R.mipmap.ic_main_answer_ok)
                        }
                        initMediaPlayer(8)
                    } else {
                        if (isLeftCheck) {
                            requireView().findViewById<TextView>(R.id.tv_vg_left).setBackgroundResource(R.mipmap.ic_main_answer_error)
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_vg_right).setBackgroundResource(R.mipmap.ic_main_answer_error)
                        }
                        initMediaPlayer(7)
                    }
                    // Hidden mode skips the video flow: popup 0 shows totalReward / 100 as coins
                    // and the next question loads at once.
                    if (isHide) {
                        showPop(0, mCheckAnswerBean.totalReward / 100)
                        changeQuestion()
                    } else {
                        // A new-user reward tip takes priority over the result popups, and the
                        // question advances immediately.
                        if (mCheckAnswerBean.isNewUserRewardTip) {
                            showPop(7)
                            changeQuestion()
                        } else {//正对错都展示
                            // Right answers with page type 0 open popup 2 and with type 1 open
                            // popup 3. A wrong answer, or a right answer with any other page type,
                            // opens popup 4. These popups move to the next question through
                            // selectSkip.
                            if (mCheckAnswerBean.isRight && mCheckAnswerBean.correctResultsPageType == 0) {
                                showPop(2)
                            } else if (mCheckAnswerBean.isRight && mCheckAnswerBean.correctResultsPageType == 1) {
                                showPop(3)
                            } else {
                                showPop(4)
                            }
                        }
                    }

                }
                "task/getDailyTaskList" -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_main_withdraw).visibility = View.VISIBLE
                    // If either of the first two tasks has status 4, the animated chest replaces
                    // the static one. The list needs at least two entries.
                    if (getDailyTaskList[0].status == 4 || getDailyTaskList[1].status == 4) {
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_daily).setAnimation("main_daily.json")
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_daily).playAnimation()
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_daily).loop(true)
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_daily).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.vw_main_through_top).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_main_daily).visibility = View.GONE
                    } else {
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_daily).clearAnimation()
                        requireView().findViewById<LottieAnimationView>(R.id.lav_main_daily).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_main_daily).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.vw_main_through_top).visibility = View.GONE
                    }
                    // The first task's progress is shown until it reaches its goal, then the
                    // second's. With 3/5 and 2/10 the label is "3/5"; with 5/5 and 2/10 it is
                    // "2/10".
                    requireView().findViewById<TextView>(R.id.tv_main_true).text = if (getDailyTaskList[0].currentLocation<getDailyTaskList[0].taskGoal) "${getDailyTaskList[0].currentLocation}/${getDailyTaskList[0].taskGoal}" else "${getDailyTaskList[1].currentLocation}/${getDailyTaskList[1].taskGoal}"
                    if (isLotteryShow) {
                        showPop(5)
                        isLotteryShow = false
                    }
                }
                "question/hgQuestion/getQuestion" -> {
                    LogUtil.jLog().e("获取题目 ---  " + Gson().toJson(questionBean))
                    LogUtil.jLog().e("获取题目 ---  " + mQuestionList.size)
                    // Below cacheNum, each reply first requests another question and then caches
                    // this one. Replies arriving at sizes 0, 1, 2 and 3 each request more; the
                    // fifth arrives at size 4, is added without a request, and ends the chain with
                    // five cached.
                    if (mQuestionList.size < cacheNum) {
                        getQuestion()

                        mQuestionList.add(questionBean!!)
                        // The first cached question is shown right away and its audio starts
                        // unless the user is new. Later ones only have their audio preloaded
                        // through the proxy.
                        if (mQuestionList.size == 1) {
                            mQuestionBean = questionBean
                            dismissDialog()
                            initGetQuestion()
                            if (!isNew) startMediaPlayer()
                        } else {
                            questionBean.question?.resourceUrl?.let {
                                val proxy = AppTtcg.getProxy(activity)
                                proxy?.preLoad(it, 5)
                            }
                        }
                    } else {
                        mQuestionList.add(questionBean!!)
                        //可以开始加载激励视频
                        if (isFirstAddInspire&&!isHide) {
                            inspireLoad(0)
                            inspireLoad(1)
                            initToastAd()//初始化信息流广告
                        }
                        isFirstAddInspire = false
                    }
                }
                "question/hgAnswer/confirmVideo" -> {
                    LogUtil.jLog().e("确定看完了激励视频 ---  " + Gson().toJson(mConfirmVideoBean))
                    if (isDailyLottery) {
                        startDraw("7", 0)
                    } else {
                        showPop(0)
                    }
                    findUser()
                }

            }
            dismissDialog()
        } catch (e: Exception) {
            e.printStackTrace()
            dismissDialog()
        }
    }


    //初始化音频
    fun initMediaPlayer(type: Int) {
        try {
            mMediaPlayer = MediaPlayer()
            // Each sound's player is released once it has played.
            mMediaPlayer?.setOnCompletionListener { it.release() }
            val assetManager = activity?.assets
            // Types with no entry of their own, such as 1 and 3, get the default coin sound.
            var fd: AssetFileDescriptor? = null
            when (type) {
                0 -> fd = assetManager?.openFd("huodejinbijiangli.mp3")
                2 -> fd = assetManager?.openFd("finish_answer_error_failure.mp3")
                4 -> fd = assetManager?.openFd("jinbivoice.mp3")
                5 -> fd = assetManager?.openFd("pop_coin_qipao.mp3")
                6 -> fd = assetManager?.openFd("home_bg.mp3")
                7 -> fd = assetManager?.openFd("answer_error.mp3")
                8 -> fd = assetManager?.openFd("answer_true.mp3")
                9 -> fd = assetManager?.openFd("receiver_red.mp3")
                else -> fd = assetManager?.openFd("huodejinbijiangli.mp3")
            }
            fd?.let {
                mMediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                // The asset descriptor is closed once the data source is set.
                it.close()
            }
            mMediaPlayer?.setOnPreparedListener { it.start() }
            mMediaPlayer?.prepare()
        } catch (io: IOException) {
            io.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Target cache size. changeQuestion requests more only when fewer than this many remain.
     */
    private var cacheNum = 4

    /**
     * Moves to the next cached question and redraws the screen. When the removal leaves fewer than
     * cacheNum entries, one more question is requested: from 5 cached, the first call leaves 4 and
     * requests nothing, and the next leaves 3 and requests one.
     */
    private fun changeQuestion() {
        try {
            // Index 0 is the question on screen and index 1 is the next one. The next one must be
            // taken before index 0 is removed, and index 0 is removed before the next one is shown,
            // so a skipped question is not picked again. With only one cached question the same
            // question is shown again and then dropped, leaving the list empty while mQuestionBean
            // still points at it.
            if (mQuestionList.size > 1) {
                mQuestionBean = mQuestionList[1]
            } else {
                ToastUtil.showToast("您刷的太快啦，稍微慢点")
            }
            if (mQuestionList.size > 0) {
                mQuestionList.removeAt(0)
            }
            initGetQuestion()
            if (mQuestionList.size < cacheNum) {
                getQuestion()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置question
     */
    private fun initGetQuestion() {
        try {
            val question = mQuestionBean.question
            val answerLists = mQuestionBean.answerList
            questionId = question?.id.toString()
            requireView().findViewById<TextView>(R.id.tv_vg_left)?.text = answerLists?.get(0)?.answerDescribe
            requireView().findViewById<TextView>(R.id.tv_vg_left)?.textSize =
                if (answerLists?.get(0)?.answerDescribe!!.length > 15) 12f else 14f
            question?.questionDescribe?.let { requireView().findViewById<TextView>(R.id.tv_main_video).text = it }
            requireView().findViewById<TextView>(R.id.tv_vg_right)?.text = answerLists?.get(1)?.answerDescribe
            requireView().findViewById<TextView>(R.id.tv_vg_right)?.textSize =
                if (answerLists?.get(1)?.answerDescribe!!.length > 15) 12f else 14f
            question?.resourceUrl?.let {
                val proxy = AppTtcg.getProxy(activity)
                // The previous audio player is released before a new one replaces it.
                stopMediaPlay()
                mTitleMediaPlayer = MediaPlayer()
                mTitleMediaPlayer?.setDataSource(proxy?.getProxyUrl(it))
                mTitleMediaPlayer?.setOnPreparedListener { player ->
                    if (!player.isPlaying) player.start()
                }
                // When the audio finishes it starts again and the activity's music is resumed.
                mTitleMediaPlayer?.setOnCompletionListener { player ->
                    LogUtil.jLog().e("播放完成")
                    if (!player.isPlaying) player.start()
                    (activity as MainActivity).startMediaPlay()
                }
            }
            // A question with no audio URL is skipped at once while a later one is cached.
            // changeQuestion calls back into this method, so several such questions in a row are
            // passed over one after another.
            if (question?.resourceUrl==null && mQuestionList.size > 1){
                changeQuestion()
                reLoadMediaPlay()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //播放题目音频
    private fun startMediaPlayer() {
        try {
            LogUtil.jLog().e("播放音乐")
            mTitleMediaPlayer?.prepareAsync()
        } catch (e: IllegalStateException) {
            stopMediaPlay()
            reLoadMediaPlay()
        } catch (e: IllegalArgumentException) {
            stopMediaPlay()
            reLoadMediaPlay()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the player for the current question and starts it. Used after popups close, after a
     * skip and on resume.
     */
    fun reLoadMediaPlay() {
        LogUtil.jLog().e("加载音乐")
        initGetQuestion()
        startMediaPlayer()
    }

    /**
     * Stops, resets and releases the question player, then clears the reference so later ?. calls
     * do nothing.
     */
    fun stopMediaPlay() {
        if (null != mTitleMediaPlayer) {
            mTitleMediaPlayer?.stop()
            mTitleMediaPlayer?.reset()
            mTitleMediaPlayer?.release()
        }
        mTitleMediaPlayer = null
    }

    /**
     * Writes the balance with the same formatting as findUser and clears isLateLoad, so the next
     * findUser reply may write it directly again.
     */
    private fun setMoney() {
        val df = DecimalFormat("#.##")
        if (isHide) {
            if (totalReward>10000){
                requireView().findViewById<TextView>(R.id.tv_vg_money).text = "金币" + df.format(totalReward.toFloat() / 10000)
            }
            else{
                requireView().findViewById<TextView>(R.id.tv_vg_money).text = "金币" + totalReward
            }
        } else {
            if (totalReward>10000){
                requireView().findViewById<TextView>(R.id.tv_vg_money).text=df.format(totalReward.toFloat() / 10000)+"万元"
            }
            else{
                requireView().findViewById<TextView>(R.id.tv_vg_money).text = totalReward.toString() + "元"
            }
        }
        isLateLoad = false
    }

    /**
     * 控制红包动画
     */
    private fun setRed() {
        try {
            var isMediaPlay = false
            var isShow = false
            requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).visibility =
                View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).playAnimation()
            // isMediaPlay and isShow make each stage run once per setRed call. Past half the
            // animation the question audio is rebuilt if it is not playing; at the end the
            // animation hides and the balance is written. The last call's listener is replaced.
            requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).removeAllUpdateListeners()
            requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).addAnimatorUpdateListener { animation ->
                if (animation.animatedFraction > 0.5f && animation.animatedFraction < 1 && !isMediaPlay) {
                    if (null == mTitleMediaPlayer) reLoadMediaPlay()
                    else if (!mTitleMediaPlayer!!.isPlaying) reLoadMediaPlay()
                    isMediaPlay = true
                } else if (animation.animatedFraction == 1f && !isShow) {
                    requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.lav_main_finish).visibility = View.GONE
                    setMoney()
                    isShow = true
                }
            }
            // An answer that finished a task plays sound 9 and opens popup 9; otherwise the coin
            // sound plays.
            if (mCheckAnswerBean.isFinishTask) {
                initMediaPlayer(9)
                showPop(9)
            } else {
                initMediaPlayer(0)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Filled in initMain. It is sent in chooseVideo and confirmVideo and added to the lottery web
     * URL.
     */
    private var deviceId = ""//当前设备ID

    /**
     * 展示各种弹框
     */

    fun showPop(position: Int, num: Int = 0) {
        try {
            isPopShowing = true
            when (position) {
                // The wheel shows the drawn value num. Closing it refreshes the user and sets
                // isLotteryShow, so the chest list opens after the next task list reply.
                6 -> {
                    var wheelPop: RotaryPop? = RotaryPop(activity, num)
                    wheelPop?.setOnBtnClickListener(RotaryPop.OnBtnClickListener { _ ->
                        isLotteryShow = true
                        wheelPop = null
                        findUser()
                        isPopShowing = false //弹框消失
                    })
                    wheelPop?.showPopupWindow()
                }
                0 -> {
                    // Hidden mode passes the coin count as text along with the answer result.
                    // Visible mode passes the confirmVideo reply. Its button refreshes the user,
                    // clears the revive flag, sets isLateLoad and runs setMoney at once or the
                    // setRed animation.
                    rewardReceivePop = if (isHide) {
                        RewardReceivePop(
                            activity,
                            null,
                            isReActive,
                            num.toString(),
                            isHide,
                            mCheckAnswerBean
                        )
                    } else {
                        RewardReceivePop(
                            activity,
                            mConfirmVideoBean,
                            isReActive,
                            "default",
                            isHide,
                            null
                        )
                    }
                    rewardReceivePop?.setOnBtnClickListener(object :
                        RewardReceivePop.OnBtnClickListener {
                        override fun onBtnClick() {
                            findUser()
                            isReActive = false
                            isLateLoad = true
                            if (isHide) {
                                setMoney()
                            } else {
                                setRed()
                            }
                            isPopShowing = false
                        }
                    })
                    if (!rewardReceivePop!!.isShowing) {
                        rewardReceivePop?.showPopupWindow()
                    }
                }
                // Popups 2, 3 and 4 receive the native ad at mAdPosition, or null when none has
                // loaded. Their button sends a string such as "下一题" or "复活" to selectSkip.
                2 -> {
                    correctNormalPop = CorrectNormalPop(activity, mCheckAnswerBean, isNeedTime, mAds?.get(mAdPosition))
                    correctNormalPop?.setOnBtnClickListener(object :
                        CorrectNormalPop.OnBtnClickListener {
                        override fun onBtnClick(from: String) {
                            selectSkip(mCheckAnswerBean, from)
                            isPopShowing = false
                        }
                    })
                    if (!correctNormalPop!!.isShowing) {
                        correctNormalPop?.showPopupWindow()
                    }
                }
                // Popups 3 and 4 also get the balance text currently on screen and the screen
                // size; popup 4 also gets the number of answers still needed.
                3 -> {
                    val mMoney = requireView().findViewById<TextView>(R.id.tv_vg_money).text.toString()
                    correctRewardPop = CorrectRewardPop(
                        context,
                        mMoney,
                        phoneWidth,
                        phoneHeight,
                        mCheckAnswerBean, isNeedTime, mAds?.get(mAdPosition)
                    )
                    correctRewardPop?.setOnBtnClickListener(object :
                        CorrectRewardPop.OnBtnClickListener {
                        override fun onBtnClick(from: String) {
                            selectSkip(mCheckAnswerBean, from)
                            isPopShowing = false
                        }
                    })
                    if (!correctRewardPop!!.isShowing) {
                        correctRewardPop?.showPopupWindow()
                    }
                }
                4 -> {
                    val mMoney = requireView().findViewById<TextView>(R.id.tv_vg_money).text.toString()
                    wrongRewardPop = WrongRewardPop(
                        context,
                        mMoney,
                        phoneWidth,
                        phoneHeight,
                        mCheckAnswerBean, isNeedTime, mDistanceNum, mAds?.get(mAdPosition)
                    )
                    wrongRewardPop?.setOnBtnClickListener(object :
                        WrongRewardPop.OnBtnClickListener {
                        override fun onBtnClick(from: String) {
                            selectSkip(mCheckAnswerBean, from)
                            isPopShowing = false
                        }
                    })

                    if (!wrongRewardPop!!.isShowing) {
                        wrongRewardPop?.showPopupWindow()
                    }
                }
                // A button result of 0 with a task id other than -1 runs the scene "4" draw for
                // that task.
                5 -> {
                    val withdrawalDaily =
                        WithdrawDailyPop(context, getDailyTaskList)
                    withdrawalDaily.setOnBtnClickListener(object :
                        WithdrawDailyPop.OnBtnClickListener {
                        override fun onBtnClick(from: Int, id: Int) {
                            if (from == 0 && id != -1) {
                                startDraw("4", id)
                            }
                            isPopShowing = false
                        }
                    })
                    withdrawalDaily.showPopupWindow()
                }
                // Shown after an answer whose reply has the new-user reward tip. Its button
                // restarts question audio and refreshes the user.
                7 -> {
                    val newUserDialog =
                        MainNewMoneyPop(activity)
                    newUserDialog.setOnBtnClickListener(object :
                        MainNewMoneyPop.OnBtnClickListener {
                        override fun onBtnClick(withdrawalType: String) {
                            reLoadMediaPlay()
                            findUser()
                            isPopShowing = false
                        }
                    })
                    newUserDialog.showPopupWindow()
                }
                // New-user greeting from initMain. The loading dialog is closed first, and the
                // button starts the question audio that the first question held back.
                8 -> {
                    dismissDialog()
                    var newUserDialog: NewUserPop? =
                        NewUserPop(activity)
                    newUserDialog?.setOnBtnClickListener(object :
                        MainNewMoneyPop.OnBtnClickListener {
                        override fun onBtnClick(withdrawalType: String) {
                            reLoadMediaPlay()
                            newUserDialog = null
                            isPopShowing = false
                        }
                    })
                    newUserDialog?.showPopupWindow()
                }
                // Shown by setRed when the answer finished a task.
                9 -> {
                    rewardReceivePop =
                        RewardReceivePop(activity, null, isReActive, "-100000", isHide, null)
                    rewardReceivePop?.setOnBtnClickListener(object :
                        RewardReceivePop.OnBtnClickListener {
                        override fun onBtnClick() {
                            isReActive = false
                            findUser()
                            isPopShowing = false
                            SPManager.instance().putBoolean("isUserNotNew",true)
                        }
                    })
                    rewardReceivePop?.showPopupWindow()
                }
                10 -> {
                    val mainThroughDialog =
                        MainThroughPop(activity)
                    mainThroughDialog.setOnBtnClickListener(EmptyBtnClickListener)
                    mainThroughDialog.showPopupWindow()
                }
                // Daily lottery popup, with the last drawn value num and the remaining chances.
                // "完成" starts a scene-7 video in the button slot, which leads through confirmVideo
                // to startDraw("7") and back to this popup with the prize. "抽奖成功" refreshes the
                // user.
                11 -> {
                    val dailyLottery =
                            DailyLotteryPop(activity, num, mLotteryNum)
                    dailyLottery.setOnBtnClickListener(object :
                            DailyLotteryPop.OnBtnClickListener {
                        override fun onBtnClick(from: String) {
                            if (from=="完成"){
                                isDailyLottery=true
                                mPlayInspireType = 1
                                mVideoType = 7
                                chooseVideo()
                                playInspireVideo()
                            }
                            else if (from=="抽奖成功"){
                                findUser()
                                isLateLoad = false
                                isUserChange = true
                            }
                        }
                    })
                    dailyLottery.showPopupWindow()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用户抽奖
     */
    private fun startDraw(scene: String, taskId: Int) {
        try {
            val uuid = DeviceUuidFactory.getInstance()
            // The device id is read again from the factory here instead of from the deviceId
            // field.
            val deviceUuid = uuid.deviceUuid
            LogUtil.jLog().e(deviceUuid)

            val requestBody = FormBody.Builder()
            requestBody.add("deviceId", deviceUuid)
            requestBody.add("scene", scene)
            requestBody.add("taskId", taskId.toString())
            RetrofitManager.instance().postSubmit(ConstantDispose.getInstance().BaseUrl +
                    "activity/lottery/startDraw", requestBody, object : RetrofitManager.OnDownDataListener {
                override fun onResponse(url: String, json: String) {
                    try {
                        LogUtil.jLog().e("用户抽奖  ---- $json")
                        val bean = Gson().fromJson(json, StartDrawBean::class.java)
                        if (bean.code == 1) {
                            val data = bean.data ?:return
                            showPop(if (isDailyLottery) 11 else 6, data.value)
                            // After a daily draw, the counter is reloaded and the flag is cleared
                            // so later videos go back to the reward popup.
                            if (isDailyLottery) initLottery()
                            isDailyLottery = false
                        } else {
                            ToastUtil.showToast(bean.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(url: String, error: String) {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Question audio is rebuilt on return only when no popup is open, the return is not from an
     * ad, the activity reports isLeft and the audio is not already playing. isJoinInspire is
     * consumed here so only the first resume after an ad is skipped.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.jLog().e("内层  进入界面")
        MobclickAgent.onResume(activity)//友盟统计
        val mediaPlay = mTitleMediaPlayer?.isPlaying ?: false
        LogUtil.jLog().e("${!isPopShowing}  ${!isJoinInspire}   ${(activity as MainActivity).isLeft}  ${!mediaPlay}")
        if (!isPopShowing && !isJoinInspire) if ((activity as MainActivity).isLeft && !mediaPlay) reLoadMediaPlay()
        isJoinInspire = false
    }

    /**
     * Question audio is released whenever the fragment pauses; onResume rebuilds it.
     */
    override fun onPause() {
        super.onPause()
        LogUtil.jLog().e("内层  退出界面")
        stopMediaPlay()
        MobclickAgent.onPause(activity)//友盟统计
    }

    /**
     * Reached when the lottery web page opened by skipWeb(1) returns. RESULT_OK moves to the next
     * question, and the user is refreshed in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == Activity.RESULT_OK) {
                //返回后更新题目
                changeQuestion()
            }
            findUser()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stops question audio before leaving. 0 asks the host, through the listener, with "1"; 1
     * opens the lottery page with version and deviceId in the query and request code 3.
     */
    private fun skipWeb(from: Int) {
        stopMediaPlay()
        when (from) {
            0 -> {
                listener?.onBtnClick("1")
            }
            1 -> {
                val bundle = Bundle()
                bundle.putString("url", ConstantDispose.getInstance().lottlyIndex + "?version=${BuildConfig.VERSION_NAME}&deviceId=" + deviceId)
                bundle.putString("title", "抽奖界面")
                startActivityResult(WebActivity::class.java, 3, bundle)
            }
        }
    }

    /**
     * The body runs only when FastClickUtil.isFastClick accepts the last accepted click time, and
     * currentTime is updated only for accepted clicks. Each answer button sends its answer only if
     * the list has an entry at that index.
     */
    override fun onClick(v: View?) {
        if (FastClickUtil.isFastClick(currentTime)) {
            try {
                if (v == requireView().findViewById<View>(R.id.ll_vg_new)) {
                    skipWeb(0)
                } else if (v == requireView().findViewById<View>(R.id.tv_vg_left)) {
                    isLeftCheck = true
                    val answerLists = mQuestionBean.answerList
                    if (answerLists?.size?:0 > 0) {
                        answerId = answerLists?.get(0)?.id.toString()
                        getAnswer()
                    }
                } else if (v == requireView().findViewById<View>(R.id.tv_vg_right)) {
                    isLeftCheck = false
                    val answerLists = mQuestionBean.answerList
                    if (answerLists?.size?:0 > 1) {
                        answerId = answerLists?.get(1)?.id.toString()
                        getAnswer()
                    }
                } else if (v == requireView().findViewById<View>(R.id.ll_vg_add)) {
                    skipWeb(0)
                } else if (v == requireView().findViewById<View>(R.id.iv_main_daily)) {//宝箱
                    initMediaPlayer(5)
                    showPop(5)
                } else if (v == requireView().findViewById<View>(R.id.lav_main_daily)) {//宝箱
                    initMediaPlayer(5)
                    showPop(5)
                } else if (v == requireView().findViewById<View>(R.id.lav_main_through)) {
                    initMediaPlayer(5)
                    showPop(10)
                } else if (v == requireView().findViewById<View>(R.id.iv_main_lottery)) {
                    // With no daily lottery chances left only a toast shows; otherwise the popup
                    // opens with a prize of 0.
                    if (mLotteryNum==0) ToastUtil.showToast("暂无每日抽奖机会")
                    else {
                        initMediaPlayer(5)
                        showPop(11,0)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            currentTime = System.currentTimeMillis()
        }
    }



    /**
     * Shows the video for the current mPlayInspireType. In hidden mode there are no ads, so the
     * question simply advances. A type whose ad is not ready goes to the retry branch.
     */
    private fun playInspireVideo() {
        try {
            if (isHide) {
                changeQuestion()
                return
            }
            MobclickAgent.onEvent(activity, "qmcy_looking")//答题广告位看视频数量
            LogUtil.jLog().e(" $mPlayInspireType")
            if (mPlayInspireType == 0 && mRewardForce!!.isAdReady) {
                mRewardForce?.show(activity)
            } else if (mPlayInspireType == 1 && mRewardButton!!.isAdReady) {
                mRewardButton?.show(activity)
            } else {
                // When the ad is not ready, isAutoPlay makes onRewardedVideoAdLoaded show it as
                // soon as it loads. If nothing has cleared the flag after 3000 ms, a revive moves
                // the user to the next question instead; the other videos have moved on already.
                isAutoPlay = true
                inspireLoad(mPlayInspireType, false)
                GlobalScope.async(Dispatchers.Main) {
                    delay(3000)
                    if (isAutoPlay) {
                        if (mVideoType == 2) changeQuestion()
                        isAutoPlay = false
                    }
                }
                ToastUtil.showToast("激励视频正在努力加载中，请耐心等待。")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 激励回调
     */

    private fun initInspireVideo() {
        try {
            val adListener: ATRewardVideoListener = object : ATRewardVideoListener {
                override fun onRewardedVideoAdLoaded() {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdLoaded:")
                    if (isAutoPlay) {
                        when (mPlayInspireType) {
                            0 -> {
                                mRewardForce?.show(activity)
                            }
                            1 -> {
                                mRewardButton?.show(activity)
                            }
                        }
                        isAutoPlay = false
                    }

                }

                // A failed load or play sets isAutoPlay, so the next successful load of either
                // slot is shown at once.
                override fun onRewardedVideoAdFailed(adError: com.anythink.core.api.AdError?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdFailed:${adError?.code}   ${adError?.desc}")
                    isAutoPlay = true
                }

                override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e(
                        "激励视频：onRewardedVideoAdPlayStart: " +
                                "\n 当前加载视频状态 $mVideoType "
                    )
                    isAutoPlay = false
                }

                override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdPlayEnd:")
                    isAutoPlay = false
                }

                override fun onRewardedVideoAdPlayFailed(adError: com.anythink.core.api.AdError?, adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdFailed: ${adError?.fullErrorInfo}")
                    isAutoPlay = true
                }

                // A click confirms the video at once with advertEvent 2, and isInspireLoad keeps
                // repeated clicks from confirming again.
                override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdPlayClicked: ATAdInfo $mPlayInspireType")
                    mAdvertEvent=2
                    if (!isInspireLoad){
                        MobclickAgent.onEvent(activity, "qmcy_video_complete")
                        confirmVideo(adInfo)
                        isInspireLoad = true
                    }

                }

                override fun onReward(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onReward ")
                }

                // The close callback also reloads the slot that just played with a fresh tag and
                // resets the click state for the next ad.
                override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
                    MobclickAgent.onEvent(activity, "qmcy_video_complete")
                    LogUtil.jLog().e("激励视频：ATAdInfo $mPlayInspireType")
                    // When the ad was clicked, confirmVideo already ran from the click callback, and
                    // its reply shows the reward popup or starts the draw. Outside the daily
                    // lottery only the coin sound plays here. Otherwise the confirmation is sent
                    // on close.
                    if (mAdvertEvent==2&&!isDailyLottery){
                        initMediaPlayer(0)
                    }
                    else if (mAdvertEvent!=2){
                        confirmVideo(adInfo)
                    }
                    //加载下一条视频
                    when (mPlayInspireType) {
                        0 -> {
                            inspireLoad(mPlayInspireType)
                        }
                        1 -> {
                            inspireLoad(mPlayInspireType)
                        }
                    }
                    mAdvertEvent=0
                    isInspireLoad=false

                    isAutoPlay = false
                }
            }
            mRewardForce?.setAdListener(adListener)
            mRewardButton?.setAdListener(adListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 激励视频
     */

    private fun confirmVideo(adInfo: ATAdInfo?) {
        //确定看完了视频
        val jsonObject = JSONObject()
        try {
            jsonObject.put("deviceId", deviceId)
            jsonObject.put("tag", answerTag)
            jsonObject.put("atAdInfo", adInfo?.toString())
            jsonObject.put("finished", "true")
            jsonObject.put("scene", mVideoType)
            jsonObject.put("advertEvent", mAdvertEvent)
            LogUtil.jLog().e("$jsonObject")
            RetrofitManager.instance().post(ConstantDispose.getInstance().BaseUrl +
                    "question/hgAnswer/confirmVideo", jsonObject.toString(), object : RetrofitManager.OnDownDataListener {
                override fun onResponse(url: String, json: String) {
                    try {
                        val bean = Gson().fromJson(json, ConfirmVideoBean::class.java)
                        if (bean.code == 1) {
                            mConfirmVideoBean = bean.data
                            onBackResponse("question/hgAnswer/confirmVideo")
                        } else {
                            ToastUtil.showToast(bean.msg)
                        }
                    } catch (e: NullPointerException) {
                        ToastUtil.showToast("服务器连接失败，请联系管理员")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(url: String, error: String) {
                    ToastUtil.showToast(error)
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the button result of an answer popup. It advances the native ad for ad type 2,
     * resets both answer buttons, advances the question unless the choice is "复活", runs the chosen
     * follow-up, and refreshes the user.
     */
    private fun selectSkip(data: CheckAnswerBean.DataBean, from: String) {
        try {
            if (data.adType == 2) {
                // With three ads, positions go 0 to 1 to 2; at 2 the test 2 > 2 fails, so a new
                // batch is requested and the shown ad is destroyed. A successful load resets the
                // position to 0.
                if ((mAds?.size ?: 0) - 1 > mAdPosition)
                    mAdPosition++
                else if (null!=mAds) loadExpressAd(true)
            }

            //答题后需要加载重置问题
            LogUtil.jLog().e("下一题$from")
            requireView().findViewById<TextView>(R.id.tv_vg_left).setBackgroundResource(R.mipmap.ic_main_answer)
            requireView().findViewById<TextView>(R.id.tv_vg_right).setBackgroundResource(R.mipmap.ic_main_answer)
            // A revive keeps the current question so it can be answered again; every other choice
            // moves on first.
            if (from!="复活") changeQuestion()
            when (from) {
                "失败,下一题" -> {
                    reLoadMediaPlay()
                }
                "去提现" -> {
                    reLoadMediaPlay()
                }
                "下一题" -> {
                    // Collecting the reward sets isLateLoad and then updates the balance directly
                    // or through the animation.
                    isReActive = false
                    isLateLoad = true
                    if (isHide) setMoney()
                    else setRed()
                }
                "追求翻倍看视频" -> {
                    // Double-reward video: button slot, scene 1.
                    mPlayInspireType = 1
                    isJoinInspire = true
                    mVideoType = 1
                    chooseVideo()
                    playInspireVideo()
                }
                "强制看视频" -> {
                    // Forced video: force slot, scene 3.
                    mPlayInspireType = 0
                    mVideoType = 3
                    isJoinInspire = true
                    chooseVideo()
                    playInspireVideo()
                }
                "复活" -> {
                    // Revive video: button slot, scene 2. If it cannot play within 3 seconds,
                    // playInspireVideo advances the question.
                    isReActive = true
                    mPlayInspireType = 1
                    mVideoType = 2
                    isJoinInspire = true
                    chooseVideo()
                    playInspireVideo()
                }
                "去抽奖"->{
                    skipWeb(1)
                }
            }
            findUser()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Clears the question cache and releases the first ad of the current native batch.
     */
    override fun onDestroy() {
        super.onDestroy()
        mQuestionList.clear()
        destroyAd()//释放原生广告
    }

    /**
     * Implemented by the host. onBtnClick receives "可提现", "不可提现" or "1" from this fragment.
     */
    interface OnBtnClickListener {
        fun onBtnClick(from: String)
        fun onMusicReady(isReady: Boolean)
    }

    private var listener: OnBtnClickListener? = null
    /**
     * Must be set for the host to hear withdrawal state changes and the skipWeb(0) request; calls
     * are skipped while it is null.
     */
    fun setOnListener(listener: OnBtnClickListener) {
        this.listener = listener
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_main
    }

    companion object {
        /**
         * Returns a new fragment with no arguments; the isNewUser flag is read from the activity's
         * intent instead.
         */
        fun instance(): MainFragment {
            return MainFragment()
        }
    }
}
