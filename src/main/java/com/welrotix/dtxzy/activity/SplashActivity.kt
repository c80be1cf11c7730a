/*
 * Runs the launch screen: a consent popup, runtime permissions, an optional splash ad, then a
 * device login that opens MainActivity. Control passes from initData to setShowNewPop,
 * getPermission and selectOverType, which either waits three seconds or goes through
 * initOpenWindow to fetchSplashAD. Ad dismissal, ad click, a no-ad result and the timed wait all
 * end in goToMainActivity. Two flags shared by these paths set the order of the network calls:
 * isGetTime turns true once the time request succeeds, and login needs it, while isSkip lets login
 * run only once. Failures on the reload and login path close the activity, usually with a toast.
 */
package com.welrotix.dtxzy.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.welrotix.dtxzy.BuildConfig
import com.welrotix.dtxzy.R
import com.welrotix.dtxzy.base.AppTtcg
import com.welrotix.dtxzy.base.BaseActivity
import com.welrotix.dtxzy.bean.LoginBean
import com.welrotix.dtxzy.bean.NormalBean
import com.welrotix.dtxzy.custom.pop.AgreementPop
import com.welrotix.dtxzy.util.ConstantDispose
import com.welrotix.dtxzy.util.DeviceUuidFactory
import com.welrotix.dtxzy.util.LogUtil
import com.welrotix.dtxzy.util.PhoneUtil
import com.welrotix.dtxzy.util.SPManager
import com.welrotix.dtxzy.util.ToastUtil
import com.welrotix.dtxzy.util.net.RetrofitManager
import com.welrotix.dtxzy.util.permission.PermissionListener
import com.welrotix.dtxzy.util.permission.PermissionManager
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.umeng.commonsdk.statistics.common.DeviceConfig

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

import kotlin.math.roundToInt

import okhttp3.FormBody

class SplashActivity : BaseActivity() {

    /**
     * Set only after the time request returns code 1; goToMainActivity checks it to choose between
     * logging in and requesting the time first.
     */
    private var isGetTime = false
    /**
     * Set at the start of login and never cleared, so later goToMainActivity calls from ad
     * callbacks or delayed coroutines do not log in again.
     */
    private var isSkip = false
    var title : String= ""

    companion object{
        /**
         * The %d receives the whole seconds computed in onADTick.
         */
        var SKIP_TEXT="点击跳过 %d"// 跳过按钮上的倒计时文字
        private const val mAdTime=3000
        private const val minSplashTimeWhenNoAD = 2000  // 拉取开屏广告失败时，开屏页最少展示的时长（毫秒）
    }
    /**
     * Created in checkAndRequestPermission; the other fetch paths use it only if it is already
     * set, and skip the fetch when it is null.
     */
    private var mSplashADListener: SplashADListener?=null
    /**
     * Wall-clock time of the latest fetchSplashAD call; onNoAD measures elapsed time from it.
     */
    var fetchSplashADTime = 0L
    private var splashAD: SplashAD? = null

    override fun getViewResId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Entry point from BaseActivity; the whole splash flow starts from the consent check.
     */
    override fun initData() {
        setShowNewPop()
    }


    /**
     * Builds the listener that turns ad events into navigation, then starts the fetch; any
     * exception here falls back to goToMainActivity so the splash does not stall.
     */
    private fun checkAndRequestPermission() {
        try {
            val lacksPermissions: MutableList<String> = ArrayList()
            if (lacksPermissions.size == 0) {
                // 权限都已经有了，那么直接调用SDK
                mSplashADListener = object : SplashADListener {
                    override fun onADDismissed() {
                        val tvSkip = findViewById<TextView>(R.id.tv_skip)

                        tvSkip.visibility = View.INVISIBLE
                        LogUtil.jLog().e("开屏视频 -- onADDismissed")
                        goToMainActivity()
                    }

                    override fun onNoAD(error: AdError?) {
                        LogUtil.jLog().e(
                            String.format(
                                "开屏视频 --  LoadSplashADFail, eCode=%d, errorMsg=%s",
                                error?.errorCode, error?.errorMsg
                            )
                        )
                        /** 如果加载广告失败，则等待后跳转  */
                        val alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime
                        // Traced: a failure 500 ms after the fetch waits another 1500 ms, while a
                        // failure after 2500 ms waits 0.
                        val shouldDelayMills = if (alreadyDelayMills > minSplashTimeWhenNoAD) 0L else minSplashTimeWhenNoAD - alreadyDelayMills // 保证开屏展示2秒

                        // Runs the wait in a coroutine so the ad callback returns at once.
                        GlobalScope.async {
                            delay(shouldDelayMills)
                            goToMainActivity()
                        }
                    }

                    override fun onADPresent() {
                        LogUtil.jLog().e("开屏视频 -- onADPresent")
                    }

                    override fun onADClicked() {
                        val tvSkip = findViewById<TextView>(R.id.tv_skip)

                        tvSkip.visibility = View.INVISIBLE
                        LogUtil.jLog().e("开屏视频 -- onADClicked")
                        goToMainActivity()
                    }

                    override fun onADTick(millisUntilFinished: Long) {
                        val tvSkip = findViewById<TextView>(R.id.tv_skip)
                        // Traced: 2400 ms left gives 3400 / 1000 = 3.4, shown as 3; 2600 ms gives
                        // 3.6, shown as 4.
                        tvSkip.text = String.format(
                            SKIP_TEXT,
                            ((millisUntilFinished + 1000) / 1000f).roundToInt()
                        )
                    }

                    override fun onADExposure() {
                        LogUtil.jLog().e("开屏视频 -- onADExposure")
                    }

                    // Once the ad is ready, hides the background image view iv_bg and shows the
                    // skip view.
                    override fun onADLoaded(expireTimestamp: Long) {
                        val iv_bg: ImageView  = findViewById(R.id.iv_bg)

                        iv_bg.visibility = View.GONE
                        val tvSkip = findViewById<TextView>(R.id.tv_skip)
                        tvSkip.visibility = View.VISIBLE
                    }
                }
                // tv_skip is handed to the ad as its skip view; the listener was just assigned, so
                // the null check passes.
                if (mSplashADListener != null) fetchSplashAD(this,findViewById<FrameLayout>(R.id.splash_container), findViewById<TextView>(R.id.tv_skip),
                    ConstantDispose.getInstance().adNet_open_codeId,mSplashADListener!!,0)
            } else {
                // 如果权限有缺失，则进行权限请求
                requestPermissions(lacksPermissions.toTypedArray(),1024)
            }
        }catch (e:Exception){
            goToMainActivity()
            e.printStackTrace()
        }
    }
    /**
     * On API 23 and above, it builds the listener and fetches; below that, it fetches only if a
     * listener already exists.
     */
    private fun initOpenWindow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission()
            } else {
                if (mSplashADListener != null) fetchSplashAD(this,findViewById<FrameLayout>(R.id.splash_container), findViewById<TextView>(R.id.tv_skip),
                    ConstantDispose.getInstance().adNet_open_codeId,mSplashADListener!!,0)
            }
        }catch (e:Exception){
            e.printStackTrace()
            goToMainActivity()
        }
    }

    /**
     * Called from several places: ad dismissed or clicked, no-ad delay, hidden-ad delay, errors.
     * Without a server time offset yet, it fetches one and logs in when that reply arrives. isSkip
     * is set once login starts, so calls after that do nothing.
     */
    fun goToMainActivity() {
        try {
            if (isGetTime){
                if (!isSkip)login()
            }else{
                getSystemCurrentTimeMillis(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isReLoad tells a successful reply to go on to login, and a failed one to close the splash
     * with a message. On failure isGetTime stays false, so the next goToMainActivity call fetches
     * again.
     */
    private fun getSystemCurrentTimeMillis(isReLoad:Boolean){
        try {
            val uuid = DeviceUuidFactory.getInstance().getDeviceUuid().toString()
            // Local time at the moment of the request, kept for comparison with the value in the
            // reply.
            val time =System.currentTimeMillis()
            val map = LinkedHashMap<String,Any>()
            map["deviceId"] = uuid
            map["appVersion"] = "1.0"
            map["timestamp"] = time
            map["deviceId"] = uuid
            LogUtil.jLog().e(ConstantDispose.getInstance().BaseUrl + "getSystemCurrentTimeMillis")
            // Submitted through getSubmit with the deviceId, appVersion and timestamp from the
            // map.
            RetrofitManager.instance().getSubmit(ConstantDispose.getInstance().BaseUrl + "getSystemCurrentTimeMillis", map, object : RetrofitManager.OnDownDataListener {
                override fun onResponse(requestUrl: String?, response: String?) {
                    try {
                        LogUtil.jLog().e(response)
                        val bean = Gson().fromJson(response, NormalBean::class.java)
                        // The reply is parsed as NormalBean; only code 1 counts as success, and
                        // anything else, including a null parse, goes to the toast branch.
                        if (bean!=null&&bean.code==1){
                            // Passes the reply's data minus the local request time: a reply of
                            // 1,000,500 against 1,000,000 sent gives 500.
                            AppTtcg.setDistance(bean.data.toLong()-time)
                            isGetTime = true
                            if (isReLoad)login()
                        }else{
                            ToastUtil.showToast(bean?.msg ?: "获取数据失败，请联系管理员")
                            if (isReLoad) finish()
                        }
                    }catch (e: Exception) {
                        e.printStackTrace()
                        if (isReLoad) finish()
                    }
                }

                // A silent prefetch (isReLoad false) ignores network failure and leaves isGetTime
                // false.
                override fun onFailure(requestUrl: String?, errorMsg: String?) {
                    if (isReLoad) {
                        ToastUtil.showToast("获取数据失败，请联系管理员")
                        finish()
                    }
                }
            })
        } catch (e:java.lang.Exception) {
            // An error before the request is sent closes the splash even during the prefetch.
            e.printStackTrace()
            ToastUtil.showToast("获取数据失败，请联系管理员")
            finish()
        }
    }


    /**
     * Gathers device identifiers, posts them as a form together with the channel, and opens
     * MainActivity on success.
     */
    private fun login() {
        if (isSkip) return
        isSkip = true
        val uuid = DeviceUuidFactory.getInstance().getDeviceUuid().toString()
        // Each identifier starts as "default", which later marks it as absent. If a getter throws,
        // that identifier and those after it keep "default"; for example, a failing getImei leaves
        // both imei and mac unset.
        var oaid : String ?="default"
        var androidId : String ?="default"
        var imei : String ?="default"
        var mac : String ?="default"
        try{
            oaid = PhoneUtil.getOaid()
            androidId = DeviceConfig.getAndroidId(this)
            imei = DeviceConfig.getImei(this)
            mac = DeviceConfig.getMac(this)
            // Falls back to getImeiNew when the first IMEI read gives null or an empty string.
            if (imei==null||TextUtils.isEmpty(imei)){
                imei = DeviceConfig.getImeiNew(this)
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
        val form = FormBody.Builder()
        form.add("deviceId", uuid)
        // BuildConfig.index is sent unless its text is "-1", in which case a fixed channel value
        // is sent instead.
        if (BuildConfig.index.toString()!="-1"){
            form.add("channel", BuildConfig.index)
        }else{
            form.add("channel", "6666")
        }
        try {
            LogUtil.jLog().e(imei.toString())
            LogUtil.jLog().e(mac)
            LogUtil.jLog().e(androidId)
            LogUtil.jLog().e(oaid)
            // Only identifiers that are present and not "default" are added, and imei also skips
            // the text "null". A throw here stops adding the rest, but the login still posts.
            if (imei!=null&&imei!="default"&&imei!="null")form.add("imei", imei!!)
            if (mac!=null&&mac!="default")form.add("mac", mac!!)
            if (androidId!=null&&androidId!="default")form.add("androidId",androidId!!)
            if (oaid!=null&&oaid!="default")form.add("oaid",oaid!!)
            val OpenUuid = PhoneUtil.getUUID(this)
            if (OpenUuid!=null&&OpenUuid!="default")form.add("openUuid",OpenUuid!!)
        }catch (e:Exception){
            e.printStackTrace()
        }

        // Posted through postSubmit to the login path under BaseUrl.
        RetrofitManager.instance().postSubmit(ConstantDispose.getInstance().BaseUrl + "user/hgUser/login", form, object : RetrofitManager.OnDownDataListener {
            override fun onResponse(requestUrl: String?, response: String?) {
                try {
                    LogUtil.jLog().e("登录 -------- $response")
                    val bean = Gson().fromJson(response, LoginBean::class.java)
                    // Only code 1 with data opens MainActivity. Success passes isNewUser and records
                    // isUserNotNew. Success, a failure code, a reply that cannot be read and a
                    // network failure all close the splash.
                    if (bean!=null&&bean.code==1){
                        val bundle = Bundle()
                        // Assumes data is present; if it is null, the throw lands in the catch
                        // below, which shows the failure toast and closes the splash.
                        bundle.putBoolean("isNewUser",bean.data!!.isNewUser)
                        startActivity(MainActivity::class.java,bundle)
                        isSkip = true
                        // Records that this device has completed a login.
                        SPManager.instance().putBoolean("isUserNotNew",true)
                        finish()
                    }else{
                        ToastUtil.showToast("登录失败，请重试")
                        finish()
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showToast("登录失败，请重试")
                    finish()
                }
            }

            override fun onFailure(requestUrl: String?, errorMsg: String?) {
                ToastUtil.showToast("登录失败，请联系管理员")
                finish()
            }
        })
    }



    /**
     * Called on every permission outcome. It starts a time prefetch so that a later
     * goToMainActivity can log in without another round trip, then either waits three seconds or
     * moves on to the ad fetch.
     */
    fun selectOverType(){
        try {
            getSystemCurrentTimeMillis(false)
            // True when VERSION_NAME starts with "8"; that case, or a stored isHide flag, skips
            // the ad.
            val PackNameIsB = BuildConfig.VERSION_NAME.subSequence(0, 1) == "8"

            if (SPManager.instance().getBoolean("isHide") || PackNameIsB) {
                try {
                    /***  延迟后跳转 */
                    GlobalScope.async {
                        // If the prefetch has not returned by then, goToMainActivity requests the
                        // time again with reload.
                        delay(3000)
                        goToMainActivity()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }else{
                initOpenWindow()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Kept so the rationale Snackbar can ask again and onRequestPermissionsResult can forward
     * code-2 results.
     */
    var permission: PermissionManager? = null
    private fun getPermission() {
        val PackNameIsB =  BuildConfig.VERSION_NAME.subSequence(0, 1) == "8"
        LogUtil.jLog().e(PackNameIsB)
        // Builds without the "8" prefix also ask for location and calendar access; both kinds ask
        // for storage.
        val permissions: Array<String> = if (!PackNameIsB) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR,)
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Request code 2 is what onRequestPermissionsResult uses to route results back to this
        // manager.
        permission = PermissionManager.with(this)
            .addRequestCode(2)
            .permissions(*permissions)
            .setPermissionsListener(object : PermissionListener {
                //权限通过的回调
                override fun onGranted() {
                    selectOverType()
                }


                //权限不允许的回调
                override fun onDenied() {
                    ToastUtil.showToast("相应权限被拒绝，可能会影响到应用的使用")
                    selectOverType()
                }

                //权限被勾选了不在询问的回调
                override fun onShowRationale(permissions: Array<String>) {
                    // The Snackbar stays until it is dismissed, but the flow continues at once;
                    // its action requests again after setIsPositive(true).
                    Snackbar.make(findViewById<LinearLayout>(R.id.ll_splash), "程序需要存储部分信息到您的存储空间才能正常运行，请重新确认", BaseTransientBottomBar.LENGTH_INDEFINITE)
                        .setAction("获取权限", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                permission?.setIsPositive(true)
                                permission?.request()
                            }
                        }).show()
                    selectOverType()
                }
            })
            .request()
    }

    /**
     * Shows the consent popup until the stored flag is set; agreeing stores the flag, so later
     * launches go straight to getPermission.
     */
    private fun setShowNewPop() {
        try {
            if (!SPManager.instance().getFlag()){
                val agreementPop = AgreementPop(this)
                // The listener receives the button label. The two link labels open WebActivity
                // with a URL and a title, and declining closes the splash.
                agreementPop.setOnBtnClickListener { string ->
                    when (string) {
                        "隐私政策" -> {
                            val bundle = Bundle()
                            bundle.putString("url", ConstantDispose.getInstance().yscc_yinsi)
                            bundle.putString("title", "隐私")
                            startActivity(WebActivity::class.java, bundle)
                        }
                        "用户协议" -> {
                            val bundle = Bundle()
                            bundle.putString("url",ConstantDispose.getInstance().yscc_user)
                            bundle.putString("title", "隐私")
                            startActivity(WebActivity::class.java, bundle)
                        }
                        "不同意" -> {
                            finish()
                        }

                        "同意" -> {
                            getPermission()
                            SPManager.instance().putFlag(true)
                        }
                    }
                }
                agreementPop.showPopupWindow()
            }else{
                getPermission()
            }
        }catch (e:Exception){
            // Any failure while showing the popup skips consent and permissions and goes straight
            // to navigation.
            goToMainActivity()
            e.printStackTrace()
        }
    }

    /**
     * Back and Home key presses are consumed so the user cannot leave the splash with them; other
     * keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK||keyCode== KeyEvent.KEYCODE_HOME){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // Code 2 belongs to the PermissionManager from getPermission; any other code is
            // handled here.
            if (requestCode==2){
                permission?.onPermissionResult(permissions, grantResults)
            }else{
                // 1024 is the code used by checkAndRequestPermission; if every permission is
                // granted, the ad is fetched again with the existing listener. Any other case
                // opens this app's settings page and closes the splash.
                if (requestCode == 1024&&hasAllPermissionsGranted(grantResults)) {
                    if (mSplashADListener != null) fetchSplashAD(this,findViewById<FrameLayout>(R.id.splash_container), findViewById<TextView>(R.id.tv_skip),
                        ConstantDispose.getInstance().adNet_open_codeId,mSplashADListener!!,0)
                } else {
                    ToastUtil.showToast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。")
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                    finish()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Records the fetch start for onNoAD's minimum display time, then asks the ad to load and show
     * in adContainer. All three callers pass fetchDelay 0.
     */
    private fun fetchSplashAD(activity: Activity,
                              adContainer: ViewGroup,
                              skipContainer: View,
                              posId: String,
                              adListener: SplashADListener,
                              fetchDelay: Int) {
        try {
            fetchSplashADTime = System.currentTimeMillis()
            splashAD = SplashAD(activity, skipContainer, posId, adListener, fetchDelay)

            splashAD?.fetchAndShowIn(adContainer)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns true for an empty array, because no entry in it is PERMISSION_DENIED.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }
    /**
     * Drops the listener, ad and permission manager references when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mSplashADListener = null
            splashAD = null
            permission = null
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
