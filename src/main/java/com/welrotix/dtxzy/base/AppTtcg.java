/*
 * Application subclass that, once per process, wires up third-party services at startup and keeps
 * process-wide static state for the rest of the app. attachBaseContext installs MultiDex before
 * onCreate runs. onCreate then records the instance and gives non-main processes their own WebView
 * data directory. Still inside one try block, it initializes networking, ad SDKs, a device-id
 * lookup, analytics and share keys in that order. The device id arrives through a callback into a
 * static field, and the video cache proxy is created lazily on first request.
 */
package com.welrotix.dtxzy.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.anythink.china.api.ATChinaSDKHandler;
import com.anythink.core.api.ATSDK;
import com.danikula.videocache.HttpProxyCacheServer;
import com.welrotix.dtxzy.BuildConfig;
import com.welrotix.dtxzy.util.ConstantDispose;
import com.welrotix.dtxzy.util.MiitHelper;
import com.welrotix.dtxzy.util.net.RetrofitManager;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class AppTtcg
        extends Application {
    public static boolean isPushLoad = false;
    public static AppTtcg mInstance;
    private static boolean isSupportOaid = true;
    private static long mDistanceTime;
    private static String oaid;
    private HttpProxyCacheServer proxy;
    /**
     * Callback handed to MiitHelper in onCreate; it writes the received id into the static field,
     * so getOaid returns null until MiitHelper has invoked it.
     */
    private MiitHelper.AppIdsUpdater appIdsUpdater = _oaid -> oaid = _oaid;

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires a context from this app, whose application object is this class; any
        // other application object throws ClassCastException.
        AppTtcg app = (AppTtcg) context.getApplicationContext();
        // Creates the proxy on the first call and returns the same instance afterwards, so one
        // cache server serves the whole process.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }


    public static AppTtcg getApplication() {
        return mInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Set first so getApplication already works for anything called later in this method;
            // before onCreate runs it returns null.
            mInstance = this;
            // From Android 9 a WebView data directory cannot be shared between processes, so each
            // secondary process gets a suffix named after itself, set before any WebView is used
            // there; the main process keeps the default directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName();
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }

            RetrofitManager.instance();
            // The first character of the version name "1.0.3" is "1", so this test is always true
            // and the ad SDK block always runs.
            if(!BuildConfig.VERSION_NAME.subSequence(0,1).equals("8")) {
                GDTADManager.getInstance().initWith(this, ConstantDispose.getInstance().adNet_appId);//初始化sdk
                // BuildConfig.index is parsed as a decimal int, so "1000" becomes channel 1000; a
                // non-numeric value would throw NumberFormatException and end this try block.
                GlobalSetting.setChannel(Integer.parseInt(BuildConfig.index));
                // TopOn
                ATSDK.setNetworkLogDebug(false);
                ATSDK.integrationChecking(getApplicationContext());
                ATSDK.init(this, ConstantDispose.getInstance().TopOn_key, ConstantDispose.getInstance().TopOn_value);
                ATChinaSDKHandler.requestPermissionIfNecessary(getApplicationContext());
                ATSDK.setGDPRUploadDataLevel(getApplicationContext(), 0);
            }
            // oaid
            new MiitHelper(appIdsUpdater).getDeviceIds(getApplicationContext());
            //umeng
            UMConfigure.init(this, ConstantDispose.getInstance().Umeng_key, BuildConfig.index, UMConfigure.DEVICE_TYPE_PHONE, ConstantDispose.getInstance().Umeng_value);
            PlatformConfig.setWeixin(ConstantDispose.getInstance().wx_key, ConstantDispose.getInstance().wx_value);

        } catch (Exception e) {
            // A failure is only printed, and every later step of the block is skipped, so for
            // example an ad SDK error also leaves the device-id lookup, analytics and share keys
            // uninitialized.
            e.printStackTrace();
        }
    }

    private void initX5() {
    }


    /**
     * 绑定Context
     *
     * @param base Context
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be loaded before any class in them is used.
        MultiDex.install(this);
    }

    /**
     * Plain stored value with no other use in this class; it reads 0 until setDistance is called.
     */
    public static long getDistance() {
        return mDistanceTime;
    }

    public static void setDistance(long time) {
        mDistanceTime = time;
    }

    public static String getOaid() {
        return oaid;
    }

    /**
     * The backing field is private and never reassigned in this class, so this returns true.
     */
    public static boolean isSupportOaid() {
        return isSupportOaid;
    }




}
