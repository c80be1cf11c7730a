/*
 * Shows the result dialog after a correct answer, with a streak badge, the reward converted from
 * hundredths and an ad area chosen by the data's ad type. When a countdown is requested, a Handler
 * runnable ticks the shared second field from 3 to 0, once a second. At zero it replaces the
 * countdown text with a Lottie continue button. setCheck reports to the listener only once second
 * is 0. onDismiss clears pending ticks and nulls the handler so the runnable stops reposting. All
 * setup sits in one try block that only prints exceptions, so any failure skips every later step.
 */
package com.welrotix.dtxzy.custom.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.activity.WebActivity;
import com.welrotix.dtxzy.bean.CheckAnswerBean;
import com.welrotix.dtxzy.util.LogUtil;
import com.welrotix.dtxzy.util.PhoneUtil;
import com.welrotix.dtxzy.util.PopularUtil;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;

import razerdp.basepopup.BasePopupWindow;

/**
 * 普通弹窗
 */
public class CorrectNormalPop extends BasePopupWindow {

    OnBtnClickListener onBtnClickListener;

    /**
     * Kept as an Activity so the ad image can start WebActivity from it and so dp sizes can be
     * converted to pixels.
     */
    private Activity mContext;
    private CheckAnswerBean.DataBean data;
    /**
     * Created on the constructing thread, so ticks run on that thread's looper. It is nulled in
     * onDismiss, and the runnable treats that as its stop signal.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private int second = 3;
    private LottieAnimationView lav_cro_video_success;
    private TextView tv_cro_video_success;
    private FrameLayout ll_cro_add;
    private ImageView ivCroReward;


    public CorrectNormalPop(Activity context, CheckAnswerBean.DataBean mData, boolean isCountdown, NativeExpressADData2 mTTAd) {
        super(context);
        setContentView(onCreateContentView());
        mContext = context;
        setBackground(0);
        setOutSideDismiss(false);
        setPopupFadeEnable(false);
        setBackPressEnable(false);
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(false);

        try {
            int width = PhoneUtil.getPhoneWidth(context);
            LinearLayout llCr = findViewById(R.id.ll_cr_cr);
            TextView tvCro = findViewById(R.id.tv_cr_cr);
            LottieAnimationView lavReward = findViewById(R.id.lav_reword);
            // Limits the reward animation to frames 15 through 100.
            lavReward.setMinFrame(15);
            lavReward.setMaxFrame(100);
            lav_cro_video_success = findViewById(R.id.lav_cro_video_success);
            tv_cro_video_success = findViewById(R.id.tv_cro_video_success);
            TextView tvMoney = findViewById(R.id.tv_cro_money);
            TextView tvMoneyDetail = findViewById(R.id.tv_cro_money_detail);
            ll_cro_add = findViewById(R.id.ll_cro_add);
            ivCroReward = findViewById(R.id.iv_cro_reward);
            data = mData;

            // 按屏幕高宽比切换顶部视图的显示
            View vwCrTop = findViewById(R.id.vw_cr_top);
            double height = PhoneUtil.getPhoneHeigh(context);
            // For example, 1920 by 1080 gives about 1.78, inside the 1.75 to 1.8 band, so the top
            // view is hidden. 2340 by 1080 gives about 2.17, so the top view is shown.
            double ratio = height / width;
            if (ratio > 1.8 || ratio < 1.75) {
                vwCrTop.setVisibility(View.VISIBLE);
            } else {
                vwCrTop.setVisibility(View.GONE);
            }

            findViewById(R.id.ll_cr_other).startAnimation(PopularUtil.buildAnimal());

            // Screens 300 px wide or less keep the layout's own sizes. Otherwise both ad views
            // span the width minus 32dp on each side, and the container keeps a 1.78
            // width-to-height ratio. On a 1080 px screen where 64dp is 192 px, that gives 888 wide
            // and 888 / 1.78 = 498.9, cut to 498 high.
            if (width > 300) {
                int newPhoneWidth = width - PhoneUtil.dp2px(mContext, 32f * 2);
                // These casts need both views to sit inside a LinearLayout. If they don't, the
                // exception lands in the outer catch and the rest of the setup is skipped.
                LinearLayout.LayoutParams ivCroRewardParams = (LinearLayout.LayoutParams) ivCroReward.getLayoutParams();
                ivCroRewardParams.width = newPhoneWidth;
                ivCroReward.setLayoutParams(ivCroRewardParams);

                LinearLayout.LayoutParams llRewardParams = (LinearLayout.LayoutParams) ll_cro_add.getLayoutParams();
                llRewardParams.width = newPhoneWidth;
                double rewardHeight = newPhoneWidth / 1.78;
                llRewardParams.height = (int) rewardHeight;
                ll_cro_add.setLayoutParams(llRewardParams);
            }

            // second drives both the countdown and setCheck. A value of 3 starts the countdown, with
            // the countdown text not tappable. A value of 0 shows the animation at once, and the
            // first continue tap reports.
            if (isCountdown) {
                second = 3;
                tv_cro_video_success.setEnabled(false);
                tv_cro_video_success.setVisibility(View.VISIBLE);
                tv_cro_video_success.setText("3s");
            } else {
                second = 0;
                tv_cro_video_success.setVisibility(View.GONE);
                lav_cro_video_success.setVisibility(View.VISIBLE);
            }

            // Starting from 3, the first tick shows "2s" and the second shows "1s". The third
            // reaches 0, hides the text, shows the animation and posts once more. That fourth tick
            // takes the zero branch, repeats the swap and stops posting. The countdown text stays
            // disabled throughout.
            runnable = new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    try {
                        if (second > 0) {
                            second--;
                            if (second > 0) {
                                tv_cro_video_success.setEnabled(false);
                                tv_cro_video_success.setText(second + "s");
                            } else {
                                tv_cro_video_success.setVisibility(View.GONE);
                                lav_cro_video_success.setVisibility(View.VISIBLE);
                            }
                            if (handler != null) {
                                handler.postDelayed(this, 1000);
                            }
                        } else if (second == 0) {
                            tv_cro_video_success.setVisibility(View.GONE);
                            lav_cro_video_success.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Only a countdown needs the first tick; with second at 0 the animation is already
            // visible.
            if (second > 0) {
                handler.postDelayed(runnable, 1000);
            }

            // A streak of 6 or more shows the badge, for example "x7". Otherwise INVISIBLE keeps
            // the badge's space in the layout.
            if (data.getCorrectAnswerCount() > 5) {
                llCr.setVisibility(View.VISIBLE);
                tvCro.setText("x" + data.getCorrectAnswerCount());
            } else {
                llCr.setVisibility(View.INVISIBLE);
            }
            // Rewards arrive in hundredths: a total of 150 and a base of 100 show 1.5 and 1.0 with
            // a 0.5 streak bonus, taken in hundredths too. A zero bonus drops the whole bonus
            // part, unit included.
            double totalCoin = (double) data.getTotalReward() / 100;
            double baseCoin = (double) data.getBaseReward() / 100;
            double plusCoin = (double) (data.getTotalReward() - data.getBaseReward()) / 100;

            tvMoney.setText("+" + totalCoin + "元");
            tvMoneyDetail.setText("闯关奖励" + baseCoin + "金币" + (plusCoin == 0 ? "" : (" 连对加成" + plusCoin) + "元"));

            // Type 1 hides both ad views, type 2 shows a native ad only after it renders, and type
            // 3 shows a tappable image. Any other value leaves the layout's own visibility.
            switch (data.getAdType()) {
                case 1: {
                    ivCroReward.setVisibility(View.GONE);
                    ll_cro_add.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    ivCroReward.setVisibility(View.GONE);

                    // Without an ad object, the container keeps whatever visibility the layout
                    // gives it.
                    if (mTTAd != null) {
                        try {
                            mTTAd.render();
                            mTTAd.setAdEventListener(new AdEventListener() {
                                @Override
                                public void onClick() {
                                    LogUtil.jLog().e("信息流视频 --- onClick: ");
                                }

                                @Override
                                public void onExposed() {
                                    LogUtil.jLog().e("信息流视频 --- onExposed");
                                }

                                @Override
                                public void onRenderSuccess() {
                                    LogUtil.jLog().e("信息流视频 --- onRenderSuccess: ");
                                    try {
                                        // Clearing first means a repeated render success replaces
                                        // the ad view instead of adding a second one.
                                        ll_cro_add.removeAllViews();
                                        if (mTTAd.getAdView() != null) {
                                            ll_cro_add.setVisibility(View.VISIBLE);
                                            ll_cro_add.addView(mTTAd.getAdView());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRenderFail() {
                                    LogUtil.jLog().e("信息流视频 ---: onRenderFail");
                                }

                                @Override
                                public void onAdClosed() {
                                    LogUtil.jLog().e("信息流视频 ---: onAdClosed");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 3: {
                    ivCroReward.setVisibility(View.VISIBLE);
                    ll_cro_add.setVisibility(View.GONE);
                    // Opens WebActivity with "url" and "title" extras, and the dialog stays open
                    // underneath.
                    ivCroReward.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        String url = "https://www.mall.example/dist/index.html?channel='android_channel'";
                        bundle.putString("url", url);
                        bundle.putString("title", "洞察界面");
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    });
                    break;
                }
            }

            // Both tap targets call setCheck, which dismisses by itself. The extra dismiss here
            // also closes the dialog when setCheck reported nothing.
            lav_cro_video_success.setOnClickListener(v -> {
                setCheck();
                dismiss();
            });
            tv_cro_video_success.setOnClickListener(v -> {
                setCheck();
                dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_correct_normal);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (handler != null) {
            // Dropping queued ticks and nulling the handler stops a runnable that is already
            // running from posting again, because it checks handler for null before reposting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    @Override
    protected Animation onCreateDismissAnimation() {
        return PopularUtil.dismissAnimation();
    }

    /**
     * Reports only when second is 0: forced data gives "强制看视频", otherwise "下一题". A tap during the
     * countdown reports nothing, but the dialog still closes.
     */
    private void setCheck() {
        if (second == 0 && data != null && data.isForce()) {
            onBtnClickListener.onBtnClick("强制看视频");
        } else if (second == 0) {
            onBtnClickListener.onBtnClick("下一题");
        }
        dismiss();
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * The listener receives one of the two keys that setCheck passes.
     */
    public interface OnBtnClickListener {
        void onBtnClick(String type);
    }
}
