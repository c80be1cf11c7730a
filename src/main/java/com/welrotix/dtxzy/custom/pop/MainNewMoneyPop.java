/*
 * Shows a modal popup with a single confirm button that reports "确定" to the caller and then
 * dismisses. The constructor inflates pop_main_new_money, turns off outside-tap and back-key
 * dismissal, plays PopularUtil.buildAnimal on the ll_mnm container and wires the button.
 * setOnBtnClickListener supplies the callback, and closing uses PopularUtil.dismissAnimation.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

public class MainNewMoneyPop extends BasePopupWindow {

    public MainNewMoneyPop(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setBackground(0);
        // With outside taps and the back key both off, the confirm button is the only way this
        // popup closes.
        setOutSideDismiss(false);
        setPopupFadeEnable(false);
        setBackPressEnable(false);
        setBackgroundColor(Color.parseColor("#cc000000"));
        setBlurBackgroundEnable(false);
        findViewById(R.id.ll_mnm).startAnimation(PopularUtil.buildAnimal());
        findViewById(R.id.iv_mnm_confirm).setOnClickListener(view -> {
            // The listener is told before dismiss, so it runs while the popup is still showing.
            onBtnClickListener.onBtnClick("确定");
            dismiss();
        });
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_main_new_money);
    }


    ////////////////////////////////////////////////////////////////////////
    // ------------------ 点击回调相关  ---------------------------
    MainNewMoneyPop.OnBtnClickListener onBtnClickListener;

    /**
     * Set this before the user can tap confirm, because the click calls the listener directly.
     */
    public void setOnBtnClickListener(MainNewMoneyPop.OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(String type);
    }
    ////////////////////////////////////////////////////////////////////////
    @Override
    protected Animation onCreateDismissAnimation() {
        return PopularUtil.dismissAnimation();
    }
}
