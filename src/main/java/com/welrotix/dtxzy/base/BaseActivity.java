/*
 * Abstract activity base that fixes the startup order for subclasses and adds shared helpers.
 * onCreate hides the title, runs initBefore and sets the layout from getViewResId. It then locks
 * portrait, makes the status bar translucent, and finally calls initData and loadData, so those
 * hooks see a ready view and logger. A single loading dialog is kept per activity and shown only
 * while the network is available; otherwise a toast appears. Start helpers wrap class-based
 * intents, and pause/resume report to the Umeng analytics agent.
 */
package com.welrotix.dtxzy.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotix.dtxzy.custom.LoadingDialog;
import com.welrotix.dtxzy.util.LogUtil;
import com.welrotix.dtxzy.util.NetworkConnUtil;
import com.welrotix.dtxzy.util.StatusBarUtil;
import com.welrotix.dtxzy.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity
        extends AppCompatActivity {

    protected LoadingDialog loadingDialog;

    protected LogUtil logUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, hence before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        super.onCreate(savedInstanceState);
        // Hook for work that must happen before the layout exists, such as window or theme
        // changes; empty by default.
        initBefore();
        setContentView(getViewResId());
        logUtil = LogUtil.jLog();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置透明状态栏
        StatusBarUtil.setTranslucentStatus(this);
        initData();
        loadData();
    }

    /**
     * dialog
     */
    protected void setDialog( ) {
       setDialog("加载中");
    }

    /**
     * The dialog is created once with the tips of the first call; later calls reuse it and ignore
     * their tips argument. Exceptions from show, such as after the activity state is saved, are
     * caught and printed.
     */
    protected void setDialog(String tips) {
        try {
            if (NetworkConnUtil.isNetWorkEnable(this)) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.newInstance(tips);
                    loadingDialog.show(getSupportFragmentManager(), "loading");
                } else {
                    loadingDialog.show(getSupportFragmentManager(), "loading");
                }
            } else {
                ToastUtil.showToast("暂无网络，请检查网络设置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only dismisses; the instance is kept, so the next setDialog shows that same dialog again.
     */
    protected void dismissDialog() {
        if (loadingDialog != null ){
            loadingDialog.dismiss();
        }
    }

    /**
     * startActivity 方法简化
     *
     * @param intent Intent
     */
    public void startActivity(Intent intent, int in, int out) {
        // in and out are animation resource ids; calling overridePendingTransition right after
        // starting is what ties them to this transition.
        super.startActivity(intent);
            overridePendingTransition(in, out);
    }

    /**
     * startActivity 方法祖简化
     *
     * @param clz Class<?>
     */
    public void startActivity(Class<?> clz) {
        // Goes through the framework startActivity, so no custom animation is applied.
        startActivity(new Intent(this, clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityResult(Class<?> clz, int code) {
        startActivityForResult(new Intent(this, clz), code);
    }

    public void startActivityResult(Class<?> clz, int code, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        intent.putExtras(bundle);
        startActivityForResult(intent, code);
    }


    protected abstract int getViewResId();

    /**
     * 在setContentView之前调用
     */
    protected void initBefore() {

    }

    protected void initData() {

    }

    /**
     * 网络数据操作
     */
    protected void loadData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent sees each activity's foreground span; super
        // runs first in both.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
