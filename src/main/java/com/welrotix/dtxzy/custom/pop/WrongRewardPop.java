/*
 * Shows a modal wrong-answer popup over a dark backdrop that cannot be closed by an outside touch
 * or the back key. The constructor builds everything: it sizes a top spacer from the screen ratio,
 * optionally runs a three-step countdown that keeps the next button disabled, and fills in a
 * progress message. It then picks one of three ad layouts from the answer data. Both buttons
 * report a label string through OnBtnClickListener and then dismiss, and onDismiss stops the
 * countdown by clearing and dropping the shared Handler.
 */
package com.welrotix.dtxzy.custom.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

public class WrongRewardPop extends BasePopupWindow {

    private Activity mContext;
    private Handler handler = new Handler();
    private TextView tvNext;

    /**
     * Countdown state shared by the runnable and the next-button listener; the button only reports
     * a choice once this reaches 0.
     */
    private int second = 3;

    private CheckAnswerBean.DataBean data;

    /**
     * Must be set before the user taps either button, since both click handlers call it without a
     * check.
     */
    OnBtnClickListener onBtnClickListener;

    LottieAnimationView lavVideoFailed;

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(String type);
    }

    /**
     * money is shown as-is on the close label, and distanceNum both picks the message and feeds
     * the count shown in it.
     */
    public WrongRewardPop(Context context, String money, int phoneWidth, int height, CheckAnswerBean.DataBean dataBean, boolean isAutoClose, int distanceNum, NativeExpressADData2 mTTAd) {
        super(context);
        // Runs before mContext is assigned, so onCreateContentView may only use the layout id, not
        // instance fields.
        setContentView(onCreateContentView());
        // The context must be an Activity, because the ad-type-3 click starts a WebActivity from
        // it.
        this.mContext = (Activity) context;
        setBackground(0);
        setOutSideDismiss(false);
        setPopupFadeEnable(false);
        setBackPressEnable(false);
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(false);

        findViewById(R.id.ll_wr_failed).startAnimation(PopularUtil.buildAnimal());

        try {
            tvNext = findViewById(R.id.tv_wr_next);
            View vwTop = findViewById(R.id.vw_cr_top);
            View vwTop1 = findViewById(R.id.vw_cr_top1);
            // Because w is a double, a zero phoneWidth gives Infinity, which shows the spacer, or
            // NaN when height is also zero, which hides it.
            double h = height;
            double w = phoneWidth;

            // Screens taller than 16:9 keep the top spacer
            if (h / w > 1.7777778) {
                vwTop.setVisibility(View.VISIBLE);
            } else {
                vwTop.setVisibility(View.GONE);
                vwTop1.setVisibility(View.GONE);
            }

            TextView tvFailed = findViewById(R.id.tv_wr_failed);
            TextView tvClose = findViewById(R.id.tv_wr_close);
            tvClose.setText(money);

            lavVideoFailed = findViewById(R.id.lav_cr_video_failed);
            data = dataBean;
            LogUtil.jLog().d(data.isForce() + "");

            // With auto-close the button starts disabled at 3s; otherwise second is 0, no
            // countdown is posted and the button stays enabled.
            if (isAutoClose) {
                second = 3;
                tvNext.setText("3s");
                tvNext.setEnabled(false);
            } else {
                tvNext.setText("下一题，继续赚钱");
                second = 0;
            }

            // Trace for second = 3: ticks at 1s, 2s and 3s show 2s, then 1s, then the
            // next-question label with second at 0. A fourth tick at 4s takes the else branch and
            // enables the button, so it becomes tappable about four seconds after opening.
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        tvNext.setVisibility(View.VISIBLE);

                        if (second > 0) {
                            second--;
                            if (second > 0)
                                tvNext.setText(second + "s");
                            else
                                tvNext.setText("下一题，继续赚钱");

                            // handler is nulled in onDismiss, so a tick that is already running
                            // after dismissal does not reschedule itself.
                            if (handler != null)
                                handler.postDelayed(this, 1000);
                        } else {
                            tvNext.setEnabled(true);
                            if (second == 0) {
                                tvNext.setText("下一题，继续赚钱");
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

            // The animation view acts as a revive button and reports without checking the
            // countdown.
            lavVideoFailed.setOnClickListener(v -> {
                onBtnClickListener.onBtnClick("复活");
                dismiss();
            });
            tvNext.setOnClickListener(v -> {
                // A tap while second is still above 0 only dismisses without reporting. A forced
                // answer reports the forced-video label instead of the plain failure label.
                if (second == 0) {
                    if (data != null && data.isForce()) {
                        onBtnClickListener.onBtnClick("强制看视频");
                    } else {
                        onBtnClickListener.onBtnClick("失败,下一题");
                    }
                }
                dismiss();
            });

            // Above 5000 a fixed encouragement is shown. Otherwise the highlighted count is
            // distanceNum plus the total reward, e.g. 10 + 3 shows 13.
            if (distanceNum > 5000) {
                tvFailed.setText(Html.fromHtml("再接再厉,答题可以提现哦"));
            } else {
                tvFailed.setText(Html.fromHtml("继续答对<font color='#FEED54'>" + (distanceNum + data.getTotalReward()) + "</font>道题，可以<font color='#FEED54'>提现</font>哦"));
            }

            FrameLayout ll_wr_add = findViewById(R.id.ll_wr_add);
            ImageView ivReward = findViewById(R.id.iv_wr_reward);

            // Ad type 1 hides both ad areas, 2 uses the native express ad, and 3 shows a tappable
            // reward image. Any other value leaves both views as the layout defines them.
            if (data.getAdType() == 1) {
                ivReward.setVisibility(View.GONE);
                ll_wr_add.setVisibility(View.GONE);
            } else if (data.getAdType() == 2) {
                ivReward.setVisibility(View.GONE);
                if (mTTAd != null) {
                    try {
                        // The ad view is only added to the container in onRenderSuccess, so until
                        // then the container keeps its layout visibility.
                        mTTAd.render();
                        mTTAd.setAdEventListener(new AdEventListener() {
                            @Override
                            public void onClick() {
                                // A click, a failed render or a close each hide the ad area with
                                // INVISIBLE, which keeps its space in the layout.
                                ll_wr_add.setVisibility(View.INVISIBLE);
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
                                    if (mTTAd.getAdView() != null) {
                                        ll_wr_add.setVisibility(View.VISIBLE);
                                        ll_wr_add.addView(mTTAd.getAdView());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRenderFail() {
                                ll_wr_add.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAdClosed() {
                                ll_wr_add.setVisibility(View.INVISIBLE);
                                LogUtil.jLog().e("信息流视频 ---: onAdClosed");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (data.getAdType() == 3) {
                ivReward.setVisibility(View.VISIBLE);
                ll_wr_add.setVisibility(View.GONE);
                // Opens the web page by passing url and title extras in a Bundle to WebActivity.
                ivReward.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "https://www.shop.example/dist/index.html?channel='android_channel'");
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

    @Override
    protected Animation onCreateDismissAnimation() {
        // The dismiss animation comes from the same helper as the entrance animation used in the
        // constructor.
        return PopularUtil.dismissAnimation();
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_wrong_reward);
    }

    /**
     * Assigned in the constructor; it only has to outlive the posts made to handler.
     */
    private Runnable runnable;

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (handler != null) {
            // Removing every pending callback before dropping the handler stops the countdown from
            // touching tvNext after dismissal.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
