/*
 * Shows a web page chosen by the launching intent's "url" and "title" extras and gives that page a
 * JavaScript bridge named AndroidCallback for WeChat binding, dialing, WeChat payment, rewarded
 * video and closing with a result. In the rewarded-video path, the bridge calls playInspireVideo,
 * which either shows a ready ad or loads one under a fresh tag. When the ad closes, initGoldVideo
 * reports that same tag to the server and then hands the reward back to the caller or reloads the
 * page with it. For payment, pay stores the trade number, and onResume, seeing the "wechatPay"
 * preference flag, loads the result page and sets isReturn. setTitle runs after page and resource
 * loads to pick the header widgets, and onDestroy wipes cookies, cache and web storage.
 */
package com.welrotix.dtxzy.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.welrotix.dtxzy.BuildConfig
import com.welrotix.dtxzy.R
import com.welrotix.dtxzy.base.BaseActivity
import com.welrotix.dtxzy.base.BaseRx
import com.welrotix.dtxzy.util.ConstantDispose
import com.welrotix.dtxzy.util.DeviceUuidFactory
import com.welrotix.dtxzy.util.LogUtil
import com.welrotix.dtxzy.util.SPManager
import com.welrotix.dtxzy.util.ToastUtil
import com.welrotix.dtxzy.util.net.RetrofitAPIManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_web.*
import java.util.UUID

/**
 * 跳转至我的页面、用户协议、隐私条款等
 */
class WebActivity : BaseActivity() {

    /**
     * Last rewarded-video outcome: set true after a load or play failure and false after a load or
     * a play start.
     */
    var isFail = false
    /**
     * Once true, both the back icon and the back key close the activity instead of stepping back
     * through WebView history.
     */
    var isReturn = false
    /**
     * Filled in initData and appended to the settings URL when the right-hand icon is tapped.
     */
    var deviceId: String = ""
    /**
     * Trade number from the last successful pre-pay response; onResume puts it into the payment
     * result page URL.
     */
    var mOutTradeNo: String = ""

    /**
     * Starts as the "title" extra and is then replaced by setTitle with the page title, or with an
     * empty string when that title is too long.
     */
    var titleString: String? = ""
    /**
     * Generated for each ad load and sent as user_custom_data and to both server calls, so the
     * server can match the reward to the load; an ad shown without loading reuses the tag from the
     * previous load.
     */
    var tag: String = ""
    /**
     * Set when playInspireVideo has to load, so the load callback shows the ad right away; the
     * load callback clears it.
     */
    private var isAutoPlay = false
    /**
     * Becomes 2 when the ad is clicked and 0 after it closes; the value is read as a string when
     * initGoldVideo builds its request.
     */
    var mAdvertEvent = 0

    private var mRewardGOLD: ATRewardVideoAd? = null          //激励全屏

    override fun getViewResId(): Int {
        return R.layout.activity_web
    }

    /**
     * Everything runs in one try block, so an exception stops the rest of the setup (listeners,
     * settings, bridge) and is only printed.
     */
    override fun initData() {
        super.initData()
        try {
            deviceId = DeviceUuidFactory.getInstance().deviceUuid.toString()

            // The ad object is created before initInspireVideo attaches its listener, and
            // playInspireVideo's !! relies on this having run.
            mRewardGOLD = ATRewardVideoAd(this, ConstantDispose.getInstance().TopOn_Force)
            initInspireVideo()

            val intentUrl = intent.getStringExtra("url")
            intentUrl?.let {
                LogUtil.jLog().e(intentUrl)
                wv_web.loadUrl(intentUrl)
                // Result code 4 is the default; the title block below can replace it with 1, and
                // later paths can replace it with RESULT_OK.
                setResult(4)
            }

            intent.getStringExtra("title")?.let {
                titleString = it

                // Titles other than these three leave the layout and the result unchanged.
                when (titleString) {
                    "摇钱树" -> {
                        //结果状态
                        setResult(1)
                    }
                    "提现记录" -> {
                        iv_web_back_noTitle.visibility = View.VISIBLE
                        ll_web_top.visibility = View.GONE
                    }
                    "隐私" -> {
                        iv_web_back.visibility = View.VISIBLE
                        iv_web_title.visibility = View.INVISIBLE
                        tv_web_title1.visibility = View.VISIBLE
                    }
                }
            }

            iv_web_right?.setOnClickListener {
                // The device id is appended straight after the setting prefix with no separator,
                // and the app version follows as a further query parameter.
                wv_web?.loadUrl(ConstantDispose.getInstance().setting + deviceId + "&version=${BuildConfig.VERSION_NAME}")
            }

            iv_web_back_noTitle?.setOnClickListener { finish() }

            iv_web_back?.setOnClickListener {
                // History is used only until the activity has returned from payment; after that,
                // back always finishes.
                if (wv_web.canGoBack() && !isReturn) {
                    wv_web.goBack()
                } else {
                    finish()
                }
            }

            val settings = wv_web.settings
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE //不使用缓存
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            settings.setGeolocationEnabled(true)
            settings.setAppCacheEnabled(true)
            settings.setAllowFileAccess(true)

            wv_web.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String) {
                    super.onPageFinished(view, url)
                    // Runs on page finish and on every resource load, so the header can be
                    // re-evaluated many times per page.
                    setTitle(view,url)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    // Returning true for any URL containing tel: keeps the WebView from loading
                    // it; dialing is left to the callPhone bridge method.
                    val isContains = url.contains("tel:")
                    LogUtil.jLog().e(url)
                    // A link to another site opens in the browser, out of reach of the page bridge.
                    if (url.startsWith("http") && Uri.parse(url).host != Uri.parse(view?.url ?: url).host) {
                        // When the WebView or its current URL is null, the target is compared with
                        // itself, so it stays in the WebView.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    }
                    return isContains
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                    setTitle(view,url)
                }
            }

            // Methods marked @JavascriptInterface are called on a WebView thread rather than the
            // UI thread, which is why the methods that touch the UI or finish the activity post
            // their work with runOnUiThread.
            val myAndroidJS = object {
                @JavascriptInterface
                fun getBind(): String {
                    // Both overloads ignore their input and ask the share SDK for WeChat user
                    // info; the outcome arrives in authListener.
                    UMShareAPI.get(this@WebActivity).getPlatformInfo(this@WebActivity, SHARE_MEDIA.WEIXIN, authListener)
                    return "安卓返回了前端参数的方法"
                }

                @JavascriptInterface
                fun getBind(code: String): String {
                    UMShareAPI.get(this@WebActivity).getPlatformInfo(this@WebActivity, SHARE_MEDIA.WEIXIN, authListener)
                    return "安卓返回了前端参数的方法"
                }

                @JavascriptInterface
                fun callPhone(PhoneNum: String) {
                    runOnUiThread {
                        LogUtil.jLog().e(PhoneNum)
                        callServicePhone(PhoneNum)
                    }
                }

                @JavascriptInterface
                fun LottlySuccess(type: String): String { //关闭页面并返回结果
                    runOnUiThread {
                        val intent = Intent()
                        intent.putExtra("backType", type)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    return "安卓返回了前端的抽奖方法"
                }

                @JavascriptInterface
                fun goldWithdraw(type: String): String { //我的金币提现请求激励视频
                    runOnUiThread {
                        // A type of "0" only shows a toast; any other value starts
                        // playInspireVideo.
                        if (type == "0") {
                            ToastUtil.showToast("暂无观看次数!")
                        } else {
                            playInspireVideo()
                        }
                    }
                    return "金币提现方法"
                }

                @JavascriptInterface
                fun pay(name: String, idCard: String, phone: String): String {
                    runOnUiThread {
                        BaseRx.makeCall(
                            RetrofitAPIManager.preWxAppPay(phone, idCard, name),
                            Consumer { userReceiveResponse ->
                                if (userReceiveResponse.code == 1) {
                                    val entity = userReceiveResponse.data!!
                                    val mWechatApi = WXAPIFactory.createWXAPI(this@WebActivity, entity.appId, false)
                                    val request = PayReq()
                                    request.appId = entity.appId
                                    request.partnerId = entity.partnerId
                                    request.prepayId = entity.prepayId
                                    request.packageValue = entity.packageValue
                                    request.nonceStr = entity.nonceStr
                                    request.timeStamp = entity.timeStamp
                                    request.sign = entity.sign

                                    // The app id from the response is registered before sendReq,
                                    // and the trade number is kept so onResume can show the result
                                    // page.
                                    mWechatApi.registerApp(entity.appId)
                                    mWechatApi.sendReq(request)

                                    mOutTradeNo = entity.outTradeNo!!
                                }
                            })
                    }
                    return "安卓返回了前端登录的方法"
                }

                @JavascriptInterface
                fun skipType(type: String): String {
                    // Posts an empty block and returns a fixed string.
                    runOnUiThread { }
                    return "金币提现方法"
                }
            }
            // The page reaches the methods above as AndroidCallback.name(...).
            wv_web.addJavascriptInterface(myAndroidJS, "AndroidCallback") //前端js通过AndroidCallback调用
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the header layout from the page title. A title longer than ten characters becomes
     * empty and falls to the last branch, so a 12-character title shows ic_mine_red. A null title
     * makes the !! throw, which the catch swallows, leaving the header unchanged.
     */
    private fun setTitle(view: WebView?, url: String?) {
        LogUtil.jLog().e(view?.title)
        try {
            titleString = if (view?.title!!.length > 10) "" else view?.title
            // Back icon visibility is recomputed on every call from WebView history, then forced
            // visible below for privacy and user pages.
            if (wv_web.canGoBack()) {
                iv_web_back.visibility = View.VISIBLE
            } else {
                iv_web_back.visibility = View.INVISIBLE
            }

            // Privacy and user pages switch to the text title and hide the right-hand settings
            // icon.
            if (titleString!!.contains("隐私") || titleString!!.contains("用户")) {
                iv_web_back.visibility = View.VISIBLE
                iv_web_title.visibility = View.INVISIBLE
                tv_web_title1.visibility = View.VISIBLE
                iv_web_right.visibility = View.INVISIBLE
            } else {
                iv_web_title.visibility = View.VISIBLE

                if (titleString!!.contains("百科答题，领千元红包")) {
                    iv_web_title.setImageResource(R.mipmap.ic_mine_red)
                } else if (titleString!!.contains("设置")) {
                    iv_web_title.setImageResource(R.mipmap.ic_mine_title_setting)
                } else if (titleString!!.contains("抽奖记录")) {
                    iv_web_title.setImageResource(R.mipmap.ic_mine_withdraw)
                } else {
                    iv_web_title.setImageResource(R.mipmap.ic_mine_red)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 播放激励广告视频
    fun playInspireVideo() {
        try {
            // The analytics event is sent on every call, whether or not an ad is ready.
            MobclickAgent.onEvent(this@WebActivity, "dtxzy_looking")

            //判断是否有广告
            if (mRewardGOLD!!.isAdReady) {
                //有广告，直接播放广告
                mRewardGOLD?.show(this)
            } else {
                //无广告，加载广告
                isAutoPlay = true
                // A new tag is made only on this load path, never when a ready ad is shown
                // directly.
                tag = UUID.randomUUID().toString()
                LogUtil.jLog().e("tag测试 $tag")

                val localParams = mutableMapOf<String, Any>()
                localParams["user_id"] = SPManager.instance().getIntData("userId")
                localParams["user_custom_data"] = tag
                mRewardGOLD?.setLocalExtra(localParams)
                mRewardGOLD?.load()
                ToastUtil.showToast("激励视频正在努力加载中，请耐心等待。")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 视频播放，用户领取奖励
     */
    private fun initGoldVideo(atAdInfo: ATAdInfo?) {
        // First reports the tag to chooseVideo, then confirms the reward with the same tag, the
        // click state and the ad info text.
        initChooseVideo()
        BaseRx.makeCall(
            RetrofitAPIManager.confirmGoldVideo(tag, "5", mAdvertEvent.toString(), atAdInfo?.toString()),
            Consumer { response ->
                val data = response.data!!
                if (data.message != null) {
                    // Once the daily view limit message arrives, the server's text is shown and no
                    // reward is applied.
                    if (data.message!!.contains("今日观看次数已用完")) {
                        ToastUtil.showToast(data.message)
                        return@Consumer
                    }
                }

                val goldCoinReward = data.goldCoinReward
                // This reads the activity's launching intent; the local intent inside the block is
                // a new result intent.
                val intentUrl = intent.getStringExtra("url")
                intentUrl?.let{
                    // Pages under the cashcow prefix return the reward to the caller and close.
                    // Any other page reloads with the reward appended, so "...?a=1" with a reward
                    // of 20 becomes "...?a=1&goldReward=20".
                    if (intentUrl.startsWith(ConstantDispose.getInstance().cashcow)) {
                        val intent = Intent()
                        intent.putExtra("goldCoinReward", "$goldCoinReward")
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        wv_web.loadUrl("$intentUrl&goldReward=$goldCoinReward")
                    }
                }
            })
    }

    /**
     * 激励视频播放
     */
    private fun initInspireVideo() {
        try {
            mRewardGOLD?.setAdListener(object : ATRewardVideoListener {
                override fun onRewardedVideoAdLoaded() {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdLoaded:")
                    isFail = false
                    // Shows the ad only for a load that playInspireVideo started; the flag is
                    // cleared either way.
                    if (isAutoPlay) mRewardGOLD?.show(this@WebActivity)
                    isAutoPlay = false
                }

                override fun onRewardedVideoAdFailed(adError: AdError?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdFailed:" + adError?.code + "   " + adError?.desc)
                    isFail = true
                }

                override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdPlayStart:")
                    isFail = false
                }

                override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdPlayEnd:")
                }

                override fun onRewardedVideoAdPlayFailed(adError: AdError?, adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdFailed:" + adError?.fullErrorInfo)
                    isFail = true
                }

                override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：onRewardedVideoAdPlayClicked:")
                    // Marks the view as clicked so the reward request made on close reports 2.
                    mAdvertEvent = 2
                }

                override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
                    MobclickAgent.onEvent(this@WebActivity, "dtxzy_video_complete")
                    LogUtil.jLog().e("激励视频：ATAdInfo")
                    // The reward request is made on close, not in onReward, and reads mAdvertEvent
                    // before the reset below clears it.
                    initGoldVideo(adInfo)
                    mAdvertEvent = 0
                }

                override fun onReward(adInfo: ATAdInfo?) {
                    LogUtil.jLog().e("激励视频：ATAdInfo")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //广告上报流量组
    private fun initChooseVideo() {
        // Reports the ad tag to the server; a response code other than 1 only shows the server
        // message.
        val observable = RetrofitAPIManager.chooseVideo(tag, "5")

        BaseRx.makeCall(observable,
            Consumer { response ->
                if (response.code != 1) {
                    ToastUtil.showToast(response.msg)
                }
            })
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    fun callServicePhone(phoneNum: String) {
        //Uri：=路径      Intent:请求
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        this.startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child that returns RESULT_OK makes this activity's result RESULT_OK, without extras,
        // replacing whatever result was set earlier.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down event of Back is handled, and it is consumed so the system never runs
        // its own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (wv_web.canGoBack() && !isReturn){
                wv_web.goBack()
            }else{
                finish()
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset right after use, so the result page loads only once per payment
        // return.
        if (SPManager.instance().getBoolean("wechatPay")) {
            isReturn = true
            wv_web.loadUrl("https://shop.example/dist/index.html?out_trade_no=$mOutTradeNo")
            SPManager.instance().putBoolean("wechatPay", false)
        }
    }

    override fun onDestroy() {
        // Wiping runs before super.onDestroy while wv_web is still usable.
        removeAllCookie()
        super.onDestroy()
    }

    /**
     * 清除全部cookie
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun removeAllCookie() {
        // CookieManager and WebStorage are process-wide, so this clears data for every WebView in
        // the app, not just this page.
        wv_web.clearCache(true)
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        // API 21 and later remove all cookies asynchronously and flush; older versions use the
        // synchronous removal and CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        }
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * Created as a property initializer, so it already exists when the bridge's getBind uses it.
     */
    private val authListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {}

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            LogUtil.jLog().e(data.toString())
            try {
                // Falls back to the literal "default" when the token is missing or empty.
                var accessToken: String? = "default"
                if (!data["accessToken"].isNullOrEmpty()) {
                    accessToken = data["accessToken"]
                }

                BaseRx.makeCall(
                    RetrofitAPIManager.bindWx(accessToken!!),
                    Consumer { response ->
                        if (response.code == 1) {
                            // A successful bind reloads the original URL with &isBind=true; a
                            // failure shows the server message.
                            wv_web.loadUrl(intent.getStringExtra("url") + "&isBind=true")
                        } else {
                            ToastUtil.showToast(response.msg)
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            // Shows the failure text from the SDK's throwable.
            ToastUtil.showToast("失败：" + t.message)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            // Shown when the user backs out of the WeChat authorization.
            ToastUtil.showToast("登录失败：用户取消")
        }
    }
}
