/*
 * Shows a modal spin wheel that the user starts by tapping a Lottie view; the wheel stops at an
 * angle chosen from the reward amount, then the reward is shown. A tap pauses the Lottie view,
 * runs startAnimation for 3000 ms and posts endAnimation for that same moment. endAnimation picks
 * the final angle from mRange, and its end callback swaps in the reward panel and, 2000 ms later,
 * reports "完成" and dismisses. mRange is stored in the constructor and read only when the spin
 * ends.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

public class RotaryPop extends BasePopupWindow {

    private Animation mStartAnimation;
    private Animation mEndAnimation;
    private Context mContext;
    private ImageView iv_pr_rotary;
    private RelativeLayout rl_pr_rotary;
    private LottieAnimationView lavBottom;
    private int mRange = 0;
    private LinearLayout ll_pr_receiver;
    private ImageView iv_pr_top;


    public RotaryPop(Context context, int range) {
        super(context);
        setContentView(onCreateContentView());
        mContext = context;
        setBackground(0);
        setPopupFadeEnable(true);
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        findViewById(R.id.ll_rotary).startAnimation(PopularUtil.buildAnimal());
        iv_pr_rotary = findViewById(R.id.iv_pr_rotary);
        iv_pr_top = findViewById(R.id.iv_pr_top);
        lavBottom = findViewById(R.id.lav_pr_bottom);
        rl_pr_rotary = findViewById(R.id.rl_pr_rotary);
        ll_pr_receiver = findViewById(R.id.ll_rotary_reward);
        TextView tv_lr_num = findViewById(R.id.tv_lr_num);
        // Below 300, double division is used with the "获得现金" prefix, so 250 shows "2.5元". From 300
        // up, integer division drops the remainder, so 500 shows "+5元" and 350 shows "+3元".
        if (range < 300) {
            tv_lr_num.setText("获得现金 " +  (double) range / 100 + "元");
        } else {
            tv_lr_num.setText("+" + range / 100 + "元");
        }

        try {
            // The tap is the only way to start the spin, and disabling the view afterwards keeps
            // further taps from launching another spin.
            lavBottom.setOnClickListener(v -> {
                lavBottom.pauseAnimation();
                startAnimation();
                new Handler().postDelayed(() -> endAnimation(), 3000);
                lavBottom.setEnabled(false);
            });
            // mRange is assigned after the listener is attached but before the constructor
            // returns, so it is set before any tap can reach endAnimation.
            mRange = range;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_rotary);
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        // Five full turns accelerating over 3000 ms about the centre; 1800° looks the same as 0°,
        // so the end animation can start again from 0° without a jump.
        mStartAnimation = new RotateAnimation(0, 360 * 5, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mStartAnimation.setDuration(3000);
        mStartAnimation.setFillAfter(true);
        mStartAnimation.setRepeatMode(Animation.RESTART);
        mStartAnimation.setInterpolator(new AccelerateInterpolator());
        mStartAnimation.setRepeatCount(0);
        iv_pr_rotary.startAnimation(mStartAnimation);
    }

    /**
     * 结束动画
     */
    private void endAnimation() {
        int rotate = 0;
        // Only 300, 500, 1000 and 2000 have their own stop angles, at 360, 405, 450 and 630
        // degrees; any other value, such as 250, stops at 495, which is 135° past a full turn.
        if (mRange == 300) {
            rotate = 360;
        } else if (mRange == 500) {
            rotate = 360 + 45;
        } else if (mRange == 1000) {
            rotate = 360 + 90;
        } else if (mRange == 2000) {
            rotate = 360 + 270;
        } else {
            rotate = 360 + 135;
        }
        mEndAnimation = new RotateAnimation(0, rotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the wheel at the chosen angle once the 2000 ms decelerating turn ends.
        mEndAnimation.setDuration(2000);

        mEndAnimation.setRepeatCount(0);
        mEndAnimation.setFillAfter(true);
        mEndAnimation.setInterpolator(new DecelerateInterpolator());
        mEndAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The reward panel appears at once, while the caller is told and the popup closes
                // 2000 ms later.
                new Handler().postDelayed(() -> {
                    onBtnClickListener.onBtnClick("完成");
                    dismiss();

                }, 2000);
                lavBottom.setVisibility(View.GONE);
                iv_pr_top.setVisibility(View.GONE);
                ll_pr_receiver.setVisibility(View.VISIBLE);
                rl_pr_rotary.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_pr_rotary.startAnimation(mEndAnimation);
        // The start animation is canceled after the end animation is attached, so only the final
        // turn controls the wheel.
        mStartAnimation.cancel();
    }

    ////////////////////////////////////////////////////////////////////////
    // ------------------ 点击回调相关  ---------------------------
    OnBtnClickListener onBtnClickListener;

    /**
     * Set this before the spin can finish, since the end callback calls the listener.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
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
