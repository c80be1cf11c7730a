/*
 * Shows a popup over a blurred dark backdrop that closes on an outside tap or on its close button,
 * while the back key is disabled. The constructor inflates pop_main_through, animates the
 * ll_main_through container with PopularUtil.buildAnimal and wires the close button. The listener
 * type declared here takes no arguments.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * 主界面通关弹窗
 */
public class MainThroughPop extends BasePopupWindow {
    public MainThroughPop(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setBackground(0);
        // Unlike the other popups in these files, outside taps dismiss this one; the back key
        // still does not.
        setOutSideDismiss(true);
        setBackPressEnable(false);
        setPopupFadeEnable(false);//关闭渐变
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(true);
        findViewById(R.id.ll_main_through).startAnimation(PopularUtil.buildAnimal());
        ImageView iv_mt_close = findViewById(R.id.iv_mt_close);
        ImageView iv_mt_withdraw = findViewById(R.id.iv_mt_withdraw);
        iv_mt_close.setOnClickListener(v -> {
            dismiss();
            // The button disables itself after calling dismiss, so another tap during the dismiss
            // animation cannot trigger it again.
            iv_mt_close.setEnabled(false);
        });

    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_main_through);
    }

    ////////////////////////////////////////////////////////////////////////
    // ------------------ 点击回调相关  ---------------------------
    MainThroughPop.OnBtnClickListener onBtnClickListener;

    /**
     * Stores the caller's no-argument callback.
     */
    public void setOnBtnClickListener(MainThroughPop.OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick();
    }
    ////////////////////////////////////////////////////////////////////////

    @Override
    protected Animation onCreateDismissAnimation() {
        // Dismissal plays the animation returned by PopularUtil.dismissAnimation.
        return PopularUtil.dismissAnimation();
    }
}
