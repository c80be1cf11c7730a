/*
 * Shows an update prompt built from a NewVersionBean.DataBean. The constructor fills in the remark
 * and version text, sets the dismissal rules from the forced flag, and relabels the cancel button
 * when the running versionCode is below the limit version. Each button passes a fixed label to the
 * listener registered through setOnBtnClickListener and then closes the popup, so the caller
 * decides what cancel or confirm means.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.bean.NewVersionBean;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

public class UpdateVersionPop extends BasePopupWindow {
    private Handler handler = new Handler();
    OnBtnClickListener onBtnClickListener;
    NewVersionBean.DataBean data;

    public UpdateVersionPop(Context context,NewVersionBean.DataBean data,long versionCode) {
        super(context);
        setContentView(onCreateContentView());


        setBackground(0);
        setBackPressEnable(false);
        setPopupFadeEnable(false);
        setBackgroundColor(Color.parseColor("#00000000"));
        setBlurBackgroundEnable(false);

        findViewById(R.id.ll_version).startAnimation(PopularUtil.buildAnimal());

        TextView tvUpdateVersion = findViewById(R.id.tv_update_version);
        TextView tvVersionTitle = findViewById(R.id.tv_version_title);

        Button btnCancel = findViewById(R.id.btn_nv_cancel);
        Button btnConfirm = findViewById(R.id.btn_nv_confirm);

       this.data=data;
        // An isForced of 1 stops outside taps from closing the popup. Back press is already
        // disabled above, so in that case only the two buttons can close it.
        if (this.data.getIsForced() == 1) {
            setOutSideDismiss(false);
        }else {
            setOutSideDismiss(true);
        }

        // Each '&' in the remark becomes a line break, so "a&b" shows on two lines.
        tvVersionTitle.setText(this.data.getRemark().replace("&","\n"));
        tvUpdateVersion.setText(this.data.getVersion());
        // Below the minimum supported version the cancel button quits the app
        if (Long.parseLong(this.data.getLimitVersion()) > versionCode) {
            btnCancel.setText("退出应用");
        }

        // The listener still receives "取消" when this button reads "退出应用". It must be set before
        // either button is tapped.
        btnCancel.setOnClickListener(v -> {
            onBtnClickListener.onBtnClick("取消");
            dismiss();
        });
        btnConfirm.setOnClickListener(v -> {
            onBtnClickListener.onBtnClick("确定");
            dismiss();
        });

    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_update_version);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (handler != null) {
            handler.removeCallbacksAndMessages(1);
            handler = null;
        }
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return PopularUtil.dismissAnimation();
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(String clickStr);
    }
}
