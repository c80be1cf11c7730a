/*
 * Shows the reward dialog after an answer, with the caller's title, the total reward converted
 * from hundredths, a playing box animation, a button asking for a doubling video and a continue
 * button. A Handler runnable counts the shared second field from 3 to 0 and keeps continue
 * disabled until the end. setCheck picks one of three keys from the answer's right and force
 * flags, and reports only once second is 0. The ad area follows the data's ad type. The context is
 * cast to Activity outside the try block, so any other Context makes the constructor throw.
 */
package com.welrotix.dtxzy.custom.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.activity.WebActivity;
import com.welrotix.dtxzy.bean.CheckAnswerBean;
import com.welrotix.dtxzy.util.LogUtil;
import com.welrotix.dtxzy.util.PopularUtil;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;

import razerdp.basepopup.BasePopupWindow;

/**
 * 问答金币奖励弹窗
 */
public class CorrectRewardPop extends BasePopupWindow {
    OnBtnClickListener onBtnClickListener;

    private TextView tvCrContinue;
    private CheckAnswerBean.DataBean data;
    private int second = 3;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Copied from data at construction, and only setCheck reads it.
     */
    private Boolean right;
    private Activity mContext;

    public CorrectRewardPop(Context context, String money, int phoneWidth, int height, CheckAnswerBean.DataBean mData,
                            boolean isCountdown, NativeExpressADData2 mTTAd) {
        super(context);
        setContentView(onCreateContentView());
        mContext = (Activity) context;
        setBackground(0);
        setOutSideDismiss(false);
        setPopupFadeEnable(false);
        setBackPressEnable(false);
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(false);

        try {
            View vwCrTitleTop = findViewById(R.id.vw_cr_title_top);
            View vwCrCenter = findViewById(R.id.vw_cr_center);
            View vwCrTopCenter = findViewById(R.id.vw_cr_top_center);
            View vwCr1 = findViewById(R.id.vw_cr_1);
            View vwCr2 = findViewById(R.id.vw_cr_top_2);
            // 屏幕高宽比大于 16:9 时显示额外的间隔视图
            double ratio = (double) height / phoneWidth;
            if (ratio > 1.7777778) {
                vwCrTitleTop.setVisibility(View.VISIBLE);
                vwCrCenter.setVisibility(View.VISIBLE);
                vwCrTopCenter.setVisibility(View.VISIBLE);
                vwCr1.setVisibility(View.VISIBLE);
                vwCr2.setVisibility(View.VISIBLE);
            } else {
                vwCrTitleTop.setVisibility(View.GONE);
                vwCrCenter.setVisibility(View.GONE);
                vwCrTopCenter.setVisibility(View.GONE);
                vwCr1.setVisibility(View.GONE);
                vwCr2.setVisibility(View.GONE);
            }

            FrameLayout ll_cro_add = findViewById(R.id.ll_cro_add);
            ImageView ivReward = findViewById(R.id.iv_cro_reward);

            findViewById(R.id.ll_cr_success).startAnimation(PopularUtil.buildAnimal());
            TextView tv_cr_money = findViewById(R.id.tv_cr_money);
            LottieAnimationView lav_cr_video_success = findViewById(R.id.lav_cr_video_success);
            LottieAnimationView lav_cr_box = findViewById(R.id.lav_cr_box);
            tvCrContinue = findViewById(R.id.tv_cr_continue);
            ((TextView) findViewById(R.id.tv_cr_title)).setText(money);

            data = mData;
            LogUtil.jLog().d(data.isForce() + "");
            right = data.isRight();

            // Without a countdown, the text shows the final label at once and keeps whatever
            // enabled state the layout sets.
            if (isCountdown) {
                second = 3;
                tvCrContinue.setText("3s");
                tvCrContinue.setEnabled(false);
            } else {
                second = 0;
                tvCrContinue.setText("领奖，开始下一题");
            }
            lav_cr_box.playAnimation();

            // Starting from 3, ticks one and two show "2s" and "1s". Tick three shows the label
            // and posts again, and tick four enables the button and stops posting. Continue
            // therefore becomes tappable about four seconds after the dialog opens, one second
            // after its label appears.
            runnable = new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    try {
                        if (second > 0) {
                            second--;
                            if (second > 0) {
                                tvCrContinue.setText(second + "s");
                            } else {
                                tvCrContinue.setText("领奖，开始下一题");
                            }
                            if (handler != null) {
                                handler.postDelayed(this, 1000);
                            }
                        } else {
                            tvCrContinue.setEnabled(true);
                            if (second == 0) {
                                tvCrContinue.setText("领奖，开始下一题");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if (second > 0) {
                handler.postDelayed(runnable, 1000);
            }

            // For example, a total of 250 shows "+2.5元".
            tv_cr_money.setText("+" + (double) data.getTotalReward() / 100 + "元");

            // Reports the doubling request at once, without waiting for the countdown.
            lav_cr_video_success.setOnClickListener(v -> {
                onBtnClickListener.onBtnClick("追求翻倍看视频");
                dismiss();
            });
            // setCheck already dismisses when it reports. This dismiss covers the case where
            // second is still above 0.
            tvCrContinue.setOnClickListener(v -> {
                setCheck();
                dismiss();
            });

            // The ad types match the normal dialog, but hidden views here are INVISIBLE, so they
            // keep their space in the layout.
            if (data.getAdType() == 1) {
                ivReward.setVisibility(View.INVISIBLE);
                ll_cro_add.setVisibility(View.INVISIBLE);
            } else if (data.getAdType() == 2) {
                ivReward.setVisibility(View.INVISIBLE);

                if (mTTAd != null) {
                    try {
                        mTTAd.render();
                        mTTAd.setAdEventListener(new AdEventListener() {
                            @Override
                            public void onClick() {
                                // Clicking the ad, a failed render and closing the ad each hide
                                // the container while keeping its space.
                                ll_cro_add.setVisibility(View.INVISIBLE);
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
                                    // Clearing first means a repeated render success replaces the
                                    // ad view rather than stacking a second one.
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
                                ll_cro_add.setVisibility(View.INVISIBLE);
                                LogUtil.jLog().e("信息流视频 ---: onRenderFail");
                            }

                            @Override
                            public void onAdClosed() {
                                ll_cro_add.setVisibility(View.INVISIBLE);
                                LogUtil.jLog().e("信息流视频 ---: onAdClosed");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (data.getAdType() == 3) {
                ivReward.setVisibility(View.VISIBLE);
                ll_cro_add.setVisibility(View.INVISIBLE);
                ivReward.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    String url = "https://www.mall.example/dist/index.html?channel='android_channel'";
                    bundle.putString("url", url);
                    bundle.putString("title", "洞察界面");
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_correct_reward);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Nulling the handler is what makes a running tick stop reposting, since the runnable
        // checks for null first.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return PopularUtil.dismissAnimation();
    }

    private void setCheck() {
        // Reports only after the countdown, and force takes priority over correctness. Right and
        // forced, or wrong and forced, gives "强制看视频". Right alone gives "下一题", and wrong alone
        // gives "失败,下一题".
        if (second == 0) {
            if (right && data != null && data.isForce()) {
                onBtnClickListener.onBtnClick("强制看视频");
            } else if (right) {
                onBtnClickListener.onBtnClick("下一题");
            } else if (data != null && data.isForce()) {
                onBtnClickListener.onBtnClick("强制看视频");
            } else {
                onBtnClickListener.onBtnClick("失败,下一题");
            }
            dismiss();
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * The key is one of setCheck's three values or "追求翻倍看视频".
     */
    public interface OnBtnClickListener {
        void onBtnClick(String type);
    }
}
