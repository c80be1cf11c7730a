/*
 * Shows a modal daily spin-wheel popup that, given a nonzero amount, spins on its own and then
 * reveals the reward. The constructor fills in the amount and remaining-count text. For a nonzero
 * range it calls startAnimation at once and schedules endAnimation 3000 ms later, matching the
 * first spin's length. endAnimation's end callback plays a sound through initMediaPlayer, swaps in
 * the reward panel and, 2000 ms on, reports "抽奖成功" and dismisses. With a range of 0 nothing spins,
 * and only the confirm or close button ends the popup; each outcome reaches the caller as a string
 * tag through OnBtnClickListener.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * 每日转盘抽奖
 */
public class DailyLotteryPop extends BasePopupWindow {
    private Animation mStartAnimation;
    private Animation mEndAnimation;
    private Context mContext;
    private ImageView iv_pdl_rotary;
    private LinearLayout ll_pr_receiver;
    private ImageView ivConfirm;
    private TextView tvPdlNum;
    private int mRange = 0;
    private int mLotteryNum = 0;
    private ImageView iv_pdl_top;
    private RelativeLayout rl_pdl_rotary;
    private ImageView iv_pdl_center;
    private LinearLayout ll_pdl;

    public DailyLotteryPop(Context context, int range, int lotteryNum) {
        super(context);
        // The content view is set before any findViewById call, because the lookups below search
        // this inflated layout.
        setContentView(onCreateContentView());
        mContext = context;
        setBackground(0);
        setPopupFadeEnable(true);
        // Outside taps and the back key are both disabled below, so the popup closes only through
        // the close or confirm button or the timed dismiss after the spin.
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        try {
            findViewById(R.id.rl_pdl).startAnimation(PopularUtil.buildAnimal());
            mLotteryNum = lotteryNum;
            ImageView ivClose = findViewById(R.id.iv_pdl_close);
            iv_pdl_rotary = findViewById(R.id.iv_pdl_rotary);
            ivConfirm = findViewById(R.id.iv_pdl_confirm);
            iv_pdl_top = findViewById(R.id.iv_pdl_top);
            iv_pdl_center = findViewById(R.id.iv_pdl_center);
            rl_pdl_rotary = findViewById(R.id.rl_pdl_rotary);
            ll_pdl = findViewById(R.id.ll_pdl);
            ll_pr_receiver = findViewById(R.id.ll_rotary_reward);
            TextView tv_lr_num = findViewById(R.id.tv_lr_num);
            // range is treated as an amount in hundredths, so 250 shows "+2.5元" and 100 shows
            // "+1.0元"; zero or a negative value hides the label.
            if (range <= 0) {
                tv_lr_num.setVisibility(View.GONE);
            } else {
                tv_lr_num.setText("+" + (double) range / 100 + "元");
            }
            ivClose.setOnClickListener(v -> {
                onBtnClickListener.onBtnClick("关闭");
                dismiss();
            });
            tvPdlNum = findViewById(R.id.tv_pdl_num);
            // The count is rendered as HTML so that only the number takes the font color.
            tvPdlNum.setText(Html.fromHtml("剩余次数：<font color='#FFB000'>" + lotteryNum + "</font>"));

            // A nonzero range consumes one spin here, so lotteryNum 3 displays as 2. Confirm is
            // disabled during the spin so its click listener does not fire.
            if (range != 0) {
                mLotteryNum--;
                tvPdlNum.setText(Html.fromHtml("剩余次数：<font color='#FFB000'>" + mLotteryNum + "</font>"));
                startAnimation();
                // The 3000 ms delay equals the start animation's duration, so the decelerating
                // phase takes over just as the fast spin finishes.
                new Handler().postDelayed(() -> endAnimation(), 3000);
                ivConfirm.setEnabled(false);
            }
            ivConfirm.setOnClickListener(v -> {
                // The listener acts only for range 0; with a nonzero range the button is disabled
                // and later hidden, and the popup closes from the spin callback instead.
                if (range == 0) {
                    onBtnClickListener.onBtnClick("完成");
                    dismiss();
                }
            });
            mRange = range;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_daily_lottery);
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        // Five full turns (1800°) about the image center, accelerating over 3000 ms; since 1800 is
        // a multiple of 360 the wheel ends at its starting orientation, so endAnimation can
        // restart from 0° with no visible jump.
        mStartAnimation = new RotateAnimation(0, 360 * 5, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mStartAnimation.setDuration(3000);
        mStartAnimation.setFillAfter(true);
        mStartAnimation.setRepeatMode(Animation.RESTART);
        mStartAnimation.setInterpolator(new AccelerateInterpolator());
        mStartAnimation.setRepeatCount(0);
        iv_pdl_rotary.startAnimation(mStartAnimation);
    }

    /**
     * 结束动画
     */
    private void endAnimation() {
        try {
            // Here the wheel always stops 135° past one full turn, whatever the range is.
            int rotate = 360 + 135;
            mEndAnimation = new RotateAnimation(0, rotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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
                    // The result and dismissal wait 2000 ms so the reward panel stays visible
                    // before the caller is told.
                    new Handler().postDelayed(() -> {
                        onBtnClickListener.onBtnClick("抽奖成功");
                        dismiss();

                    }, 2000);
                    // 初始化播放器
                    initMediaPlayer();
                    // Shows the reward panel and hides the wheel, its header, the centre image,
                    // the count and the confirm button.
                    ll_pr_receiver.setVisibility(View.VISIBLE);
                    ivConfirm.setVisibility(View.GONE);
                    iv_pdl_top.setVisibility(View.GONE);
                    rl_pdl_rotary.setVisibility(View.GONE);
                    tvPdlNum.setVisibility(View.GONE);
                    iv_pdl_center.setVisibility(View.GONE);
                    ll_pdl.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iv_pdl_rotary.startAnimation(mEndAnimation);
            // The start animation is canceled after the end animation is attached, so only the
            // decelerating rotation drives the wheel.
            mStartAnimation.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放奖励音效
     */
    private void initMediaPlayer() {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            // The asset is opened as a descriptor with an offset and length because its data can
            // sit inside a larger file; all three are passed to setDataSource.
            AssetFileDescriptor fileDescriptor = mContext.getAssets().openFd("huodejinbijiangli.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength()); //配置音源
            // The descriptor can be closed once setDataSource returns.
            fileDescriptor.close();
            // Each call builds a new player that releases itself when playback completes; prepare
            // runs synchronously, and any failure is printed and the sound is skipped.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.prepare(); //进入到准备状态
            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // ------------------ 点击回调相关  ---------------------------
    DailyLotteryPop.OnBtnClickListener onBtnClickListener;

    /**
     * Set this before the popup is shown, since the close button, the confirm button and the end
     * of the spin all call the listener.
     */
    public void setOnBtnClickListener(DailyLotteryPop.OnBtnClickListener onBtnClickListener) {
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
