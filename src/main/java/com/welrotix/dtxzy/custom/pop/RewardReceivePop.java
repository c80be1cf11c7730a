/*
 * Shows a transparent, self-closing reward notice. It picks its title and message from a sentinel
 * pullMoney string, an answer result or a video reward bean. Once the text is chosen, the
 * constructor starts a countdown on handler: runnable posts itself again every 500 ms while second
 * is positive, then calls the listener and dismisses. onDismiss removes pending callbacks and
 * drops the handler, which stops the countdown whether it ran out or an outside tap closed the
 * popup.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.bean.CheckAnswerBean;
import com.welrotix.dtxzy.bean.ConfirmVideoBean;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * 奖励领取弹窗
 */
public class RewardReceivePop extends BasePopupWindow {
    private Context mContext;
    public RewardReceivePop(Context context, ConfirmVideoBean.DataBean dataBean, boolean isRevive, String pullMoney,boolean fromAnswer , CheckAnswerBean.DataBean mCheckAnswerBean) {
        super(context);
        setContentView(onCreateContentView());
        mContext = context;
        setBackground(0);
        setOutSideDismiss(true);
        setBackPressEnable(false);
        setPopupFadeEnable(false);//关闭渐变
        setBackgroundColor(Color.parseColor("#00000000"));
        setBlurBackgroundEnable(false);
        // rl_guide
        findViewById(R.id.rl_guide).startAnimation(PopularUtil.buildAnimal());
        // tv_reword
        TextView tv_reword = findViewById(R.id.tv_reword);
        TextView tv_title = findViewById(R.id.tv_title);
        LinearLayout ll_guide_money = findViewById(R.id.ll_guide_money);
        // The exact string "-100000" selects the withdrawal-chance text and skips every other
        // branch.
        if ("-100000".equals(pullMoney)) {
            tv_title.setText("恭喜您");
            tv_reword.setText("获得提现机会");
        } else {
            // This branch handles no bean with a real amount. From an answer, pullMoney is shown
            // as a coin count: gained if mCheckAnswerBean reports right, deducted if it is null or
            // wrong. Otherwise pullMoney is parsed as an int in hundredths, so "250" shows
            // "+2.5元", and a non-numeric string throws NumberFormatException out of the
            // constructor.
            if (dataBean == null && !pullMoney.equals("default")) {
                if (fromAnswer) {
                    if (mCheckAnswerBean != null && mCheckAnswerBean.isRight()) {
                        tv_title.setText("答对了！");
                        tv_reword.setText("获得奖励 +" + pullMoney + "金币");
                    } else {
                        tv_title.setText("答错了！");
                        tv_reword.setText("扣除奖励 " + pullMoney + "金币");
                    }
                } else {
                    tv_title.setText("答对了！");
                    tv_reword.setText("获得奖励 +" + (double)Integer.parseInt(pullMoney)/100 + "元");
                }
            } else if (isRevive){
                // The total reward is preferred, and a total of 0 falls back to the video reward,
                // so a total of 0 with a video reward of 150 shows "+1.5元".
                if (dataBean.getTotalReward() != 0) {
                    tv_reword.setText("获得复活机会 +" + (double) dataBean.getTotalReward() / 100 + "元");
                } else {
                    tv_reword.setText("获得复活机会 +" + (double) dataBean.getVideoReward() / 100 + "元");
                }
            } else {
                if (dataBean.getTotalReward() != 0) {
                    tv_reword.setText("获得奖励翻倍 +" + (double) dataBean.getTotalReward() / 100 + "元");
                } else {
                    tv_reword.setText("获得奖励翻倍 +" + (double) dataBean.getVideoReward() / 100 + "元");
                }
            }
        }
        // The first countdown tick runs 500 ms after construction.
        handler.postDelayed(runnable, 500);
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_reward_receive);
    }

    /**
     * Instance fields are initialized before the constructor body runs, so the handler already
     * exists when the countdown is posted.
     */
    private Handler handler = new Handler();

    /**
     * Tracing from 1: the ticks at 500 and 1000 ms lower it to 0.5 and then 0, and the tick at
     * 1500 ms finds it not positive and closes the popup.
     */
    private double second = 1;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (second > 0) {
                    second = second - 0.5;
                    // handler is null after onDismiss, so a tick that runs after dismissal does
                    // not reschedule itself.
                    if (handler != null) {
                        handler.postDelayed(this, 500);
                    }

                } else {
                    onBtnClickListener.onBtnClick( );
                    dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (handler != null) {
            // Passing null removes every pending callback and message, including the queued
            // runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // ------------------ 点击回调相关  ---------------------------
    OnBtnClickListener onBtnClickListener;

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick();
    }
    ////////////////////////////////////////////////////////////////////////

    @Override
    protected Animation onCreateDismissAnimation() {
        return PopularUtil.dismissAnimation();
    }
}
