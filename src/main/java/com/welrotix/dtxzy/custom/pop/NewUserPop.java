/*
 * Shows a modal popup whose tv_nuf_agree button reports "确定" to the caller and then dismisses. The
 * constructor inflates pop_new_user_five, blocks outside-tap and back-key dismissal so the agree
 * button is the only exit, and animates the ll_nuf container with PopularUtil.buildAnimal. The
 * stored listener has the MainNewMoneyPop.OnBtnClickListener type, so callers pass that interface
 * to setOnBtnClickListener.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

public class NewUserPop extends BasePopupWindow {

    private Context mContext;

    public NewUserPop(Context context) {
        super(context);
        setContentView(onCreateContentView());
        mContext = context;
        setBackground(0);
        setOutSideDismiss(false);
        setPopupFadeEnable(false);
        setBackPressEnable(false);
        setBackgroundColor(Color.parseColor("#cc000000"));
        setBlurBackgroundEnable(false);
        findViewById(R.id.ll_nuf).startAnimation(PopularUtil.buildAnimal());
        findViewById(R.id.tv_nuf_agree).setOnClickListener(view -> {
            // The callback runs before dismiss, while the popup is still on screen.
            onBtnClickListener.onBtnClick("确定");
            dismiss();
        });
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_new_user_five);
    }



    ////////////////////////////////////////////////////////////////////////
    // ------------------ 点击回调相关  ---------------------------
    MainNewMoneyPop.OnBtnClickListener onBtnClickListener;
    /**
     * Set this before the agree button can be tapped, since its click calls the listener directly.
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
