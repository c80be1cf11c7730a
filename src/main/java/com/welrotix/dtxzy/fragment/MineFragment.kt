/*
 * Shows a web page inside a fragment and adapts the native title bar to it. The page address is
 * built from the device id and app version, and titleString, updated on each page or resource
 * load, decides which header icons show. The page calls back into the app through the
 * AndroidCallback bridge to reload itself, to start a WeChat authorization whose result is posted
 * to the server, to report a lottery result to the host, or to open a second web screen. The
 * result of that screen returns through onActivityResult. initData must run first, since it sets
 * deviceId and wires the WebView.
 */
package com.welrotix.dtxzy.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.welrotix.dtxzy.BuildConfig
import com.welrotix.dtxzy.R
import com.welrotix.dtxzy.activity.WebActivity
import com.welrotix.dtxzy.base.BaseFragment
import com.welrotix.dtxzy.bean.NormalBean
import com.welrotix.dtxzy.util.ConstantDispose
import com.welrotix.dtxzy.util.DeviceUuidFactory
import com.welrotix.dtxzy.custom.ImageViewUtils
import com.welrotix.dtxzy.util.LogUtil
import com.welrotix.dtxzy.util.SPManager
import com.welrotix.dtxzy.util.ToastUtil
import com.welrotix.dtxzy.util.net.RetrofitManager
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import okhttp3.FormBody

class MineFragment : BaseFragment() {

    /**
     * Set by the host through setOnListener; while it is null, every forward of "0" is silently
     * skipped.
     */
    private var listener: OnBtnClickListener? = null
    /**
     * Empty until initData fills it, so any URL or bind request built before then carries no
     * device id.
     */
    var deviceId: String = ""
    /**
     * Holds the last page title as trimmed by setTitle; the back button, refreshUrl and setTitle
     * branch on it.
     */
    private var titleString: String? = ""
    private var isBind: Boolean = false
    /**
     * Receives the WeChat authorization started by getBind and turns the returned token into a
     * server bind request.
     */
    private val authListener: UMAuthListener = object : UMAuthListener {
        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            dismissDialog()
            ToastUtil.showToast("登录失败：用户取消")
        }

        override fun onStart(platform: SHARE_MEDIA) {

        }

        // Posts the device id and, if present, the access token to the bind endpoint. When the
        // response code is 1, the page reloads with isNew=false&isBind=true appended. Any other
        // code shows the server message as a toast.
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            LogUtil.jLog().e(data.toString())
            try {
                val formBody = FormBody.Builder()
                formBody.add("deviceId", deviceId)
                // The token field is optional; when it is absent, only deviceId is sent.
                data["accessToken"]?.let {
                    formBody.add("accessToken", it)
                }
                RetrofitManager.instance().postSubmit(
                        ConstantDispose.getInstance().BaseUrl + "user/hgUser/bindWxByAccessToken",
                        formBody, object : RetrofitManager.OnDownDataListener {
                    override fun onResponse(url: String?, json: String?) {
                        LogUtil.jLog().e(json)
                        val bean = Gson().fromJson(json, NormalBean::class.java)
                        if (bean.code == 1) {
                            requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                                    ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}&isNew=false&isBind=true")
                            isBind = true
                        } else {
                            ToastUtil.showToast(bean.msg)
                        }
                    }

                    override fun onFailure(url: String?, error: String?) {
                        ToastUtil.showToast(error)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            dismissDialog()
            ToastUtil.showToast("失败：" + t.message)
        }
    }

    companion object {
        fun instance(): MineFragment {
            return MineFragment()
        }
    }

    /**
     * Reuses the activity_web layout, so every view id looked up below comes from that layout.
     */
    override fun getViewResId(): Int {
        return R.layout.activity_web
    }

    override fun initData(view: View) {
        super.initData(view)
        // The device id must be set before any URL below is built, since each address appends it.
        deviceId = DeviceUuidFactory.getInstance().deviceUuid.toString()
        requireView().findViewById<ImageView>(R.id.iv_web_title)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_web_back)?.visibility = View.INVISIBLE
        // On the page matching the fixed title checked here, back reloads the start page instead
        // of going back in history. Elsewhere it steps back only if the WebView has history.
        requireView().findViewById<ImageView>(R.id.iv_web_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if ("摇钱树" == titleString) {
                    requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                            ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}")
                } else if (requireView().findViewById<WebView>(R.id.wv_web).canGoBack()) {
                    requireView().findViewById<WebView>(R.id.wv_web).goBack()
                }
            }
        })
        LogUtil.jLog().e(ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}")
        // The start page is the takeCash base followed directly by the device id and then
        // &version=. For example, with a base ending in "id=", version 1.2 and device id X, the
        // address is base + "X&version=1.2".
        requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}")
        // The left icon switches to the settings page, built the same way from the setting base.
        requireView().findViewById<ImageView>(R.id.iv_web_left1)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                        ConstantDispose.getInstance().setting + deviceId + "&version=${BuildConfig.VERSION_NAME}")
            }
        })

        val wv: WebView = requireView().findViewById(R.id.wv_web)
        //设置WebView属性，能够执行Javascript脚本
        wv.getSettings().setJavaScriptEnabled(true)
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        // Every load goes to the network, so the title and balance shown are never served from
        // cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        wv.getSettings().setDomStorageEnabled(true)
        wv.getSettings().setDatabaseEnabled(true)
        wv.getSettings().setAppCacheEnabled(false)
        wv.getSettings().setUseWideViewPort(true)
        wv.getSettings().setSavePassword(true)
        wv.getSettings().setAllowFileAccess(true);
        //设置支持缩放
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        // Mixed-content settings exist only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        wv.getSettings().setGeolocationEnabled(true)
        wv.setWebViewClient(object : WebViewClient() {
            // Both hooks update the title bar; onLoadResource fires for each sub-resource, so
            // setTitle runs many times per page.
            override fun onPageFinished(wv: WebView?, url: String?) {
                super.onPageFinished(wv, url)
                setTitle(wv, url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                setTitle(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A link to another site opens in the browser, out of reach of the page bridge.
                val url = request?.url ?: return false
                // When the WebView has no current URL, the link is compared with itself and stays
                // inside. For example, a link to b.com from a page on a.com goes to the browser,
                // while a non-http scheme such as tel: falls through to the WebView.
                if (url.toString().startsWith("http") && url.host != Uri.parse(view?.url ?: url.toString()).host) {
                    startActivity(Intent(Intent.ACTION_VIEW, url))
                    return true
                }
                return false
            }

        })
        // 供网页调用的本地方法
        wv.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun startRefresh() {
                ToastUtil.showToast("前端调用了刷新方法")
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                                ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}")
                    }
                })
            }

            @JavascriptInterface
            fun getBind(): String {
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener)
                return "安卓返回了前端参数的方法"
            }

            @JavascriptInterface
            fun getBind(code: String): String {
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener)

                return "安卓返回了前端参数的方法"
            }

            @JavascriptInterface
            fun LoginSuccess(): String {

                return "安卓返回了前端登录的方法"
            }

            @JavascriptInterface
            fun LottlySuccess(type: String): String {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        ToastUtil.showToast("恭喜您，现在可以继续答题了")
                        if (type == "0") {
                            listener?.onBtnClick("0")
                        }
                    }
                })
                return "安卓返回了前端的抽奖方法"
            }

            @JavascriptInterface
            fun skipType(type: String): String {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        val bundle = Bundle()
                        bundle.putString("url", ConstantDispose.getInstance().lottlyIndex + "?version=${BuildConfig.VERSION_NAME}&deviceId=" + deviceId)
                        bundle.putString("title", "提现记录")
                        startActivityResult(WebActivity::class.java, 1, bundle)
                    }
                })
                return "金币提现方法"
            }
        }, "AndroidCallback")
    }

    /**
     * The stored isHide flag takes priority: it hides both header buttons, loads the settings page
     * and stops. Otherwise, on any page but the fixed record title: if the title has the keyword
     * and isChange is true, the page's messageAndroid() is called. If the title lacks the keyword,
     * the start page reloads. If the title is null, neither branch runs.
     */
    fun refreshUrl(isChange: Boolean) {
        try {
            if (SPManager.instance().getBoolean("isHide")) {
                requireView().findViewById<ImageView>(R.id.iv_web_back).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.iv_web_left1).visibility = View.INVISIBLE
                requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(ConstantDispose.getInstance().setting + deviceId + "&version=${BuildConfig.VERSION_NAME}")
                return
            }
            if ("抽奖记录" != titleString) {
                if (requireView().findViewById<WebView>(R.id.wv_web).title?.contains("百科答题") == true && isChange) {
                    requireView().findViewById<WebView>(R.id.wv_web).loadUrl("javascript:messageAndroid()")
                } else if (requireView().findViewById<WebView>(R.id.wv_web).title?.contains("百科答题") == false) {
                    requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                            ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 根据当前网页标题设置标题栏
     * @param wv 当前的WebView
     */
    private fun setTitle(wv: WebView?, url: String?) {
        try {
            LogUtil.jLog().e(wv?.title)
            // Titles longer than 10 characters become a single space, which matches none of the
            // checks below and so falls to the default icon. A null title throws here, and the
            // catch leaves titleString and the header unchanged.
            if (wv?.title!!.length > 10) {
                titleString = " "
            } else {
                titleString = wv?.title
            }
            // Back is shown only when there is history to return to and isHide is off.
            if (requireView().findViewById<WebView>(R.id.wv_web).canGoBack() && !(SPManager.instance().getBoolean("isHide"))) {
                requireView().findViewById<ImageView>(R.id.iv_web_back).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_web_back).visibility = View.INVISIBLE
            }
            requireView().findViewById<ImageView>(R.id.iv_web_left1).visibility = View.INVISIBLE
            // With isHide on, the settings icon is forced whatever the page title is.
            if (SPManager.instance().getBoolean("isHide")) {
                ImageViewUtils.setImageViewColor(
                        requireView().findViewById<ImageView>(R.id.iv_web_back),
                        Color.BLACK
                )
                requireView().findViewById<ImageView>(R.id.iv_web_title).setImageResource(R.mipmap.ic_mine_title_setting)
                return
            }
            // Titles containing either keyword switch to the text title with back visible. All
            // others keep the image title and pick its icon by keyword, in the order checked
            // below.
            if (!titleString!!.contains("隐私")
                    && !titleString!!.contains("用户")) {
                requireView().findViewById<ImageView>(R.id.iv_web_title).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_web_title1).visibility = View.INVISIBLE
                // Only this page also shows the left settings icon.
                if (titleString!!.contains("百科答题，领千元红包")) {
                    requireView().findViewById<ImageView>(R.id.iv_web_left1).visibility = View.VISIBLE
                    ImageViewUtils.setImageViewColor(
                            requireView().findViewById<ImageView>(R.id.iv_web_back),
                            Color.BLACK
                    )
                    requireView().findViewById<ImageView>(R.id.iv_web_title).setImageResource(R.mipmap.ic_mine_red)
                } else if (titleString!!.contains("设置")) {
                    ImageViewUtils.setImageViewColor(
                            requireView().findViewById<ImageView>(R.id.iv_web_back),
                            Color.BLACK
                    )
                    requireView().findViewById<ImageView>(R.id.iv_web_title).setImageResource(R.mipmap.ic_mine_title_setting)
                } else if (titleString!!.contains("抽奖")) {
                    ImageViewUtils.setImageViewColor(
                            requireView().findViewById<ImageView>(R.id.iv_web_back),
                            Color.BLACK
                    )
                    requireView().findViewById<ImageView>(R.id.iv_web_title).setImageResource(R.mipmap.ic_mine_withdraw)
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_web_title).setImageResource(R.mipmap.ic_mine_red)
                }
            } else {
                requireView().findViewById<ImageView>(R.id.iv_web_back).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_web_title).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_web_title1).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_web_right).visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request code 1 is the screen opened by skipType. On RESULT_OK, backType "0" goes to the host
     * listener, another value reloads the start page, and a missing extra does nothing. Any other
     * result or request code also reloads the start page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val string = data?.getStringExtra("backType")
            if (string != null) {
                if (string == "0") {
                    listener?.onBtnClick("0")
                } else {
                    requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                            ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}")
                }
            }
        } else {
            requireView().findViewById<WebView>(R.id.wv_web)?.loadUrl(
                    ConstantDispose.getInstance().takeCash + deviceId + "&version=${BuildConfig.VERSION_NAME}")
        }
    }

    /**
     * Registers the single host callback, replacing any earlier one.
     */
    fun setOnListener(l: OnBtnClickListener) {
        this.listener = l
    }

    /**
     * The host receives the value "0" from LottlySuccess or from the WebActivity result.
     */
    interface OnBtnClickListener {
        fun onBtnClick(value: String)
    }
}
