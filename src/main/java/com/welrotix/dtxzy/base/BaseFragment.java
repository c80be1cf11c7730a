/*
 * Abstract fragment base mirroring the activity base. onCreateView inflates getViewResId and hands
 * the view to initView. onViewCreated then runs getData with the arguments, creates the logger,
 * and calls initData and loadData before super. The loading dialog is recreated on each request
 * and shown only when the network is up, with no message when it is not. Start helpers build their
 * intents from the host activity.
 */
package com.welrotix.dtxzy.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welrotix.dtxzy.custom.LoadingDialog;
import com.welrotix.dtxzy.util.LogUtil;
import com.welrotix.dtxzy.util.NetworkConnUtil;

public abstract class BaseFragment extends Fragment {

    private LogUtil logUtil;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewgroup, final Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here too would give the view two parents.
        View v = inflater.inflate(getViewResId(), viewgroup, false);
        initView(v);
        return v;
    }

    protected void initView(@NonNull View v) {

    }

    protected abstract int getViewResId();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // getArguments returns null when no arguments were set, so getData overrides must accept
        // null.
        getData(getArguments());
        logUtil = LogUtil.jLog();
        initData(view);
        loadData();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initData(@NonNull View v) {

    }

    protected void loadData() {

    }

    protected void getData(Bundle arguments) {

    }


    protected void setDialog() {
        setDialog("加载中");
    }

    /**
     * Each call dismisses any previous dialog and builds a new one, so the tips of the latest call
     * are shown. A detached fragment makes getContext or getActivity null; the resulting exception
     * is caught and printed.
     */
    protected void setDialog(String tips) {
        try {
            if (NetworkConnUtil.isNetWorkEnable(getContext())) {
            //要求网络已连接才显示网络请求弹窗

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                loadingDialog = LoadingDialog.newInstance(tips);
                loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is dismissed and cleared, also one that its transaction has not made visible yet.
     */
    public void dismissDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * startActivity 方法简化
     *
     * @param intent Intent
     */
    public void startActivity(Intent intent, int in, int out) {
        super.startActivity(intent);
        // ECLAIR is API level 5, the level that added overridePendingTransition; the animation is
        // applied on the host activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {//当sdk>=5时执行
            getActivity().overridePendingTransition(in, out);
        }
    }

    /**
     * startActivity 方法祖简化
     *
     * @param clz Class<?>
     */
    public void startActivity(Class<?> clz) {
        // getActivity is null when the fragment is not attached, so this only works while
        // attached.
        startActivity(new Intent(getActivity(), clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityResult(Class<?> clz, int code) {
        startActivityForResult(new Intent(getActivity(), clz), code);
    }

    public void startActivityResult(Class<?> clz, int code, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        intent.putExtras(bundle);
        startActivityForResult(intent, code);
    }


}
