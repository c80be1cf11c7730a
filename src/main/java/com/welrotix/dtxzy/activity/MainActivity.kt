/*
 * Hosts a two-page ViewPager, with the home fragment at index 0 and the mine fragment at index 1,
 * under a custom bottom bar, and checks for an app update at start-up. Tab taps, swipes and the
 * two fragments' listeners keep isLeft, the bar icons and the text colours in step. Leaving page 0
 * stops music and refreshes page 1 with MainFragment's isUserChange flag; returning reloads music
 * and user data. The update runs initUpdate, the pop's confirm button, a cached APK or updateApk,
 * setInstallPermission, an optional settings round trip through onActivityResult, and then
 * openAPK, which starts the installer and ends the process.
 */
package com.welrotix.dtxzy.activity

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.welrotix.dtxzy.BuildConfig
import com.welrotix.dtxzy.R
import com.welrotix.dtxzy.base.AppTtcg
import com.welrotix.dtxzy.base.BaseActivity
import com.welrotix.dtxzy.bean.NewVersionBean
import com.welrotix.dtxzy.custom.numberprogressdialog.ProgressDialog
import com.welrotix.dtxzy.custom.pop.UpdateVersionPop
import com.welrotix.dtxzy.fragment.MainFragment
import com.welrotix.dtxzy.fragment.MineFragment
import com.welrotix.dtxzy.util.ConstantDispose
import com.welrotix.dtxzy.util.DeviceUuidFactory
import com.welrotix.dtxzy.util.LogUtil
import com.welrotix.dtxzy.util.ToastUtil
import com.welrotix.dtxzy.util.net.RetrofitManager

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class MainActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mFragmentList: ArrayList<Fragment>
    private lateinit var mMainFragment: MainFragment
    private lateinit var mineFragment: MineFragment
    var updateVersionPop: UpdateVersionPop? = null
    private var deviceId = ""
    /**
     * Starting at 0 makes the first back press always show the toast, since the current time is
     * far more than 2000 ms past zero.
     */
    private var exitTime: Long = 0 //上次按返回键的时间
    lateinit var installFile: File
    /**
     * onActivityResult matches this code to tell that the user is back from the unknown-sources
     * settings page.
     */
    private val APK_INSTALL_MANAGER_CODE = 5  //安装APK管理器的请求码
    var progressDialog: ProgressDialog? = null
    /**
     * True while page 0 is shown and set in onPageSelected; the switch handlers check it so their
     * work runs only on a real page change.
     */
    var isLeft = true

    override fun getViewResId(): Int {
        return R.layout.activity_main
    }

    /**
     * The pager and its listeners are set up before the update check, whose callback can show a
     * pop over this activity.
     */
    override fun initData() {
        super.initData()
        deviceId = DeviceUuidFactory.getInstance().deviceUuid.toString()
        initViewpager()
        initUpdate()
    }

    private fun initViewpager() {
        try {
            mFragmentList = ArrayList()
            mMainFragment = MainFragment.instance()
            mMainFragment.setOnListener(object : MainFragment.OnBtnClickListener {
                override fun onMusicReady(isReady: Boolean) {
                    LogUtil.jLog().e("音乐加载完成")
                    if (isReady && isLeft) {
                    }
                }

                override fun onBtnClick(string: String) {
                    // MainFragment sends "1" to ask for page 1; the other two values only show or
                    // hide the withdraw label and leave the page unchanged.
                    when (string) {
                        "1" -> {
                            if (isLeft) {
                                // Setting currentItem fires onPageSelected below, which flips
                                // isLeft and the text colours, so only the icons are set here.
                                vp_main!!.currentItem = 1
                                iv_main_main!!.setImageResource(R.mipmap.ic_home)
                                iv_main_mine!!.setImageResource(R.mipmap.ic_mine_check)
                                stopMediaPlay()
                                // The flag is passed and then cleared, so the mine page is told of
                                // a user change only once for each time MainFragment sets it.
                                mineFragment.refreshUrl(mMainFragment.isUserChange)
                                mMainFragment.isUserChange = false
                            }
                        }
                        "可提现" -> {
                            //可提现
                            tv_main_withdraw!!.visibility = View.VISIBLE
                        }
                        "不可提现" -> {
                            //不可提现
                            tv_main_withdraw!!.visibility = View.INVISIBLE
                        }
                    }
                }
            })

            mineFragment = MineFragment.instance()
            mineFragment.setOnListener(object : MineFragment.OnBtnClickListener {
                override fun onBtnClick(string: String) {
                    // Any click reported by MineFragment returns to page 0 with no isLeft check,
                    // then restarts MainFragment's music and reloads its user.
                    vp_main!!.currentItem = 0
                    iv_main_main!!.setImageResource(R.mipmap.ic_home_check)
                    iv_main_mine!!.setImageResource(R.mipmap.ic_mine)
                    mMainFragment.reLoadMediaPlay()
                    mMainFragment?.findUser()
                }
            })
            mFragmentList.add(mMainFragment)
            mFragmentList.add(mineFragment)
            // The adapter serves the two instances built above, so the listeners set on them
            // belong to the fragments the pager shows.
            val fragmentAdapter = MainFragmentAdapter(supportFragmentManager, mFragmentList)
            vp_main?.adapter = fragmentAdapter
            vp_main?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Runs for swipes and for programmatic currentItem changes alike, but only updates
                // the bar and isLeft; music and refresh work happens in the click paths.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            iv_main_main!!.setImageResource(R.mipmap.ic_home_check)
                            iv_main_mine!!.setImageResource(R.mipmap.ic_mine)
                            tv_main_main!!.setTextColor(resources.getColor(R.color.color8B4002))
                            tv_main_mine!!.setTextColor(resources.getColor(R.color.colorWhite))
                            isLeft = true
                        }
                        1 -> {
                            iv_main_main!!.setImageResource(R.mipmap.ic_home)
                            iv_main_mine!!.setImageResource(R.mipmap.ic_mine_check)
                            tv_main_main!!.setTextColor(resources.getColor(R.color.colorWhite))
                            tv_main_mine!!.setTextColor(resources.getColor(R.color.color8B4002))
                            isLeft = false
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
            rl_main_left!!.setOnClickListener(this)
            rl_main_right!!.setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var mMediaPlayer = MediaPlayer()
    /**
     * Each tab's work runs only when the other page is current, so tapping the tab already shown
     * does nothing.
     */
    override fun onClick(v: View?) {
        try {
            when (v) {
                rl_main_left -> {
                    if (!isLeft) {
                        vp_main!!.currentItem = 0
                        iv_main_main!!.setImageResource(R.mipmap.ic_home_check)
                        iv_main_mine!!.setImageResource(R.mipmap.ic_mine)
                        tv_main_main.setTextColor(resources.getColor(R.color.color8B4002))
                        tv_main_mine.setTextColor(resources.getColor(R.color.colorWhite))
                        mMainFragment.reLoadMediaPlay()
                        mMainFragment?.findUser()
                    }
                }
                rl_main_right -> {
                    if (isLeft) {
                        vp_main!!.currentItem = 1
                        iv_main_main!!.setImageResource(R.mipmap.ic_home)
                        iv_main_mine!!.setImageResource(R.mipmap.ic_mine_check)
                        tv_main_main!!.setTextColor(resources.getColor(R.color.colorWhite))
                        tv_main_mine!!.setTextColor(resources.getColor(R.color.color8B4002))
                        stopMediaPlay()
                        // Unlike the "1" path from MainFragment, this also stops the fragment's
                        // own music.
                        mMainFragment.stopMediaPlay()
                        mineFragment.refreshUrl(mMainFragment.isUserChange)
                        mMainFragment.isUserChange = false
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopMediaPlay() {
        LogUtil.jLog().d("外层   关闭音乐")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.jLog().e("外层   返回界面")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.jLog().e("外层   退出界面")
        // Music is stopped whenever the activity leaves the foreground, including when the
        // installer or settings page opens.
        mMainFragment.stopMediaPlay()
        stopMediaPlay()
    }

    fun startMediaPlay() {
        LogUtil.jLog().e("外层 播放音乐")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Two back presses within 2000 ms close the activity. A press at 10000 ms shows the toast
        // and stores 10000; a press at 11500 gives 1500 and finishes; one at 12500 gives 2500 and
        // shows the toast again. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(applicationContext, "再按一次退出程序！", Toast.LENGTH_SHORT).show()
                exitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * getItem returns the stored instance at each position, and getCount is the list size, two
     * here.
     */
    class MainFragmentAdapter(fm: FragmentManager, fragmentList: List<Fragment>) : FragmentStatePagerAdapter(fm) {
        private val fragmentList: List<Fragment>
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        init {
            this.fragmentList = fragmentList
        }
    }

    /**
     * updatePath is the download URL and path is the bare file name; the manager's callbacks drive
     * the progress dialog and start installation on success.
     */
    fun updateApk(updatePath: String, path: String) {
        try {
            RetrofitManager.instance().fileDownload(updatePath, path, object : RetrofitManager.OnDownloadListener {
                override fun onDownloading(progress: Int) {
                    if (null != progressDialog) progressDialog!!.setProgress(progress)
                }

                override fun onDownloadFailed() {
                    progressDialog?.dismiss()
                    ToastUtil.showToast("下载失败，请检查网络")
                }
                override fun onDownloadSuccess(file: File?) {
                    progressDialog?.dismiss()
                    LogUtil.jLog().e("下载成功")
                    // On a null file, installFile keeps whatever value it already had before
                    // setInstallPermission reads it.
                    if (file != null) installFile = file
                    setInstallPermission()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Packs a three-part VERSION_NAME into one number at base 256: "1.2.3" gives 1*65536 + 2*256 +
     * 3 = 66051. Fewer than three parts or a non-numeric part throws, which is caught and gives 0.
     */
    fun getCode(): Long {
        var code: Long = 0
        return try {
            val parts = BuildConfig.VERSION_NAME.split(".")
            code = parts[0].toLong() * 256 * 256
            code += parts[1].toLong() * 256
            code += parts[2].toLong()
            code
        } catch (ex: Exception) {
            ex.printStackTrace()
            0
        }
    }

    private fun initUpdate() {
        try {
            val params: MutableMap<String, Any> = LinkedHashMap()
            params["id"] = 1
            // Asks for the version record with id 1; a failed request is ignored, so start-up goes
            // on with no update prompt.
            RetrofitManager.instance().getSubmit(ConstantDispose.getInstance().BaseUrl + "version/appVersion/getAppVersionById", params, object : RetrofitManager.OnDownDataListener {
                override fun onFailure(url: String, error: String) {}
                override fun onResponse(url: String, json: String) {
                    try {
                        LogUtil.jLog().e(json)
                        val bean = Gson().fromJson(json, NewVersionBean::class.java)
                        // Only a response whose code is 1 and whose data is present can lead to a
                        // prompt.
                        if (bean.code == 1) {
                            val data = bean.data
                            if (data != null) {
                                val now = getCode()
                                // The server's versionCode is compared with the packed local code,
                                // so it must use the same packing; server 66052 against local
                                // 66051 shows the pop.
                                if (data.versionCode > now) {
                                    // The file name comes from the server's version string, so
                                    // each version has its own name, which is also used to look
                                    // for an earlier download.
                                    val path = "ddzz_v${data.version}.apk"
                                    updateVersionPop = UpdateVersionPop(this@MainActivity, data, now)
                                    if (updateVersionPop != null) {
                                        updateVersionPop!!.setOnBtnClickListener(object : UpdateVersionPop.OnBtnClickListener {
                                            override fun onBtnClick(string: String?) {
                                                when (string) {
                                                    "确定" -> {
                                                        // An APK already present under this name in the
                                                        // "update" directory is installed directly with no
                                                        // new download.
                                                        val file = File(RetrofitManager.instance().isExistDir("update"), path)
                                                        if (file.exists()) {
                                                            installFile = file
                                                            setInstallPermission()
                                                        } else {

                                                            // The dialog is created and shown only when none
                                                            // exists yet; a maximum of 100 sets the scale for
                                                            // the values onDownloading passes to setProgress.
                                                            if (progressDialog == null) {
                                                                progressDialog = ProgressDialog(this@MainActivity, "下载中", null)
                                                                progressDialog?.show()
                                                                progressDialog?.setMax(100)
                                                            }
                                                            updateApk(data.downloadPath, path)
                                                        }
                                                    }
                                                    "取消" -> if (data.isForced == 1) { //强制升级
                                                        finish()
                                                    }
                                                }
                                            }
                                        })
                                    }
                                    if (updateVersionPop != null) updateVersionPop!!.showPopupWindow()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expects installFile to be set by the caller. On Android 8.0 and later, install needs the
     * per-app unknown-sources grant, so without it the settings page is opened and the install
     * resumes in onActivityResult.
     */
    fun setInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0及以上
            val haveInstallPermission: Boolean = packageManager.canRequestPackageInstalls()
            LogUtil.jLog().e(haveInstallPermission)
            if (!haveInstallPermission) { // 权限还没有授予，跳转到设置页申请权限
                toInstallPermissionSettingIntent()
            } else {
                //这里Android 8.0及以上已经被授权，做安装app的事即可
                openAPK(installFile)
            }
        } else {
            //8.0以下直接安装
            openAPK(installFile)
        }
    }

    // Back from the install permission page: the install goes on once it is granted.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // canRequestPackageInstalls needs API 26, but this request code is only issued from
        // toInstallPermissionSettingIntent, which is reached only on 8.0 and later. The
        // isInitialized check prevents reading an unset lateinit.
        if (requestCode == APK_INSTALL_MANAGER_CODE && ::installFile.isInitialized && packageManager.canRequestPackageInstalls()) openAPK(installFile)
    }

    override fun onDestroy() {
        // Releases the player created with the activity before the base class tears down.
        mMediaPlayer.release()
        super.onDestroy()
    }

    private fun toInstallPermissionSettingIntent() {
        // The "package:" URI opens the unknown-sources setting for this app in particular rather
        // than the general list.
        val packageURI: Uri = Uri.parse("package:" + getPackageName())
        val intent: Intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        startActivityForResult(intent, APK_INSTALL_MANAGER_CODE)
    }

    private fun openAPK(file: File): Boolean {
        if (file.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) { //判读版本是否在7.0以上
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                //参数三：应用授权，此处必须与Manifest上的provider的authoritie一致
                val apkUri: Uri = FileProvider.getUriForFile(AppTtcg.getApplication(), "com.welrotix.dtxzy.fileprovider", file)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            }
            startActivity(intent)
            // The process ends right after the installer is started. The method returns true
            // whether or not the file existed.
            Process.killProcess(Process.myPid())
        }
        return true
    }

}
