/*
 * Draws a circular progress indicator. An optional filled inner disc is drawn when style is 1, and
 * a stroked arc starts at the top and sweeps clockwise in proportion to progress over ProgressMax.
 * The constructor reads colours, stroke width, padding, maximum, style and initial progress from
 * XML attributes. If setAnimation(true) has been called, the next onDraw captures the target
 * progress, resets it to zero and starts a Handler loop. That loop feeds growing values back
 * through setProgress every 10 ms, and each call triggers a redraw.
 */
package com.welrotix.dtxzy.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welrotix.dtxzy.R;

public class CircleProgressBar extends View {

    /**
     * Remaining animation steps. The loop runs while this is 0 or more, so it makes 101 steps (100
     * down to 0). It is never reset, so the animation plays only once per instance.
     */
    private int speed = 100;
    /**
     * Running total kept as a double so that fractional increments such as 0.8 are not lost
     * between steps.
     */
    private double accumulatedProgress = 0;
    private int temporaryProgress = 0;// 进度条临时百分比
    private int progress;
    private double increment = 0;//增量
    /**
     * Stays true until the animation has been started once from onDraw.
     */
    private boolean isFirst = true;

    /**
     * The Handler is built on the thread that constructs the view, normally the UI thread, so
     * handleMessage and its setProgress calls run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (speed >=0) {
                speed--;
                accumulatedProgress +=increment;//累加增量
                // Clamps the last step so rounding cannot overshoot the target. For example, with
                // a target of 80 there are 101 steps of 0.8, which would reach 80.8 without this
                // check.
                if (accumulatedProgress>=temporaryProgress) {
                    progress = temporaryProgress;
                }else{
                    progress = (int) accumulatedProgress;
                }
                setProgress(progress);
                mHandler.sendEmptyMessageDelayed(1, 10);//每隔10毫秒执行一次
            }else{
                // Once speed passes below zero no new message is queued, so the loop ends.
                mHandler.removeMessages(1);
            }
        }
    };

    private Paint mPaint;
    private int CircleColor; //内环颜色
    private int CircleProgressColor;//外环颜色
    private float CircleProgressWidth;//外环宽度
    private int ProgressPadding;//内环外环之间的间隔
    private int ProgressMax;//最大进度
    private int style;//显示样式
    private boolean animation;//外环动画

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes that are not set in XML fall back to these defaults: a transparent inner circle,
     * stroke width 5, maximum 100, style 1, progress 0 and padding 0.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBarStyle);

        //获取自定义属性和默认值
        CircleColor = mTypedArray.getColor(R.styleable.CircleProgressBarStyle_cpb_circleColor, 0x00000000);
        CircleProgressColor = mTypedArray.getColor(R.styleable.CircleProgressBarStyle_cpb_circleProgressColor, 0xFFFCDF6B);
        CircleProgressWidth = mTypedArray.getFloat(R.styleable.CircleProgressBarStyle_cpb_circleProgressWidth, 5);
        ProgressMax = mTypedArray.getInteger(R.styleable.CircleProgressBarStyle_cpb_progressMax, 100);
        style = mTypedArray.getInt(R.styleable.CircleProgressBarStyle_cpb_style, 1);
        progress = mTypedArray.getInteger(R.styleable.CircleProgressBarStyle_cpb_progress, 0);
        ProgressPadding = mTypedArray.getInteger(R.styleable.CircleProgressBarStyle_cpb_progressPadding, 0);
        // Animation is always off after construction; callers must enable it with setAnimation
        // before the first draw they want animated.
        animation = false;
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width is used for both the x and y centre, so the layout is expected to give
        // this view equal width and height.
        super.onDraw(canvas);
        //圆心的x坐标
        int centre = getWidth() / 2;
        //内圆的半径
        int radius = (int) (centre - CircleProgressWidth - ProgressPadding);
        //外圆的半径
        int radius2 = (int) (centre - CircleProgressWidth);
        //矩形
        RectF oval = new RectF(centre - radius2, centre - radius2, centre + radius2, centre + radius2);

        // For example, with a width of 200, stroke 5 and padding 10: centre is 100, the arc radius
        // is 95 and the filled inner radius is 85. That leaves a 10 px gap inside the stroke,
        // which is centred on radius 95.
        if (style == 1) {
            // 绘制内圆，进度条背景

            mPaint.setColor(CircleColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            canvas.drawCircle(centre, centre, radius, mPaint);
        }

        //绘制进度条
        mPaint.setColor(CircleProgressColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CircleProgressWidth);
        mPaint.setAntiAlias(true);

        //第一次进入加载动画
        if (animation && isFirst) {
            isFirst = false;
            increment = (double) progress / speed;
            Log.e("增量",increment+"");
            temporaryProgress = progress;
            progress = 0;
            mHandler.sendEmptyMessage(1);
        }
        // The sweep uses integer arithmetic, starting at -90 degrees (the top). For example,
        // progress 25 of 100 gives 360*25/100 = 90 degrees, and 1 of 300 truncates to 1 degree.
        canvas.drawArc(oval, -90, 360 * progress / ProgressMax, false, mPaint); //根据进度画圆弧
    }

    public int getCircleColor() {
        return CircleColor;
    }

    /**
     * This setter and the other appearance setters below do not invalidate, so a change shows only
     * on the next redraw.
     */
    public void setCircleColor(int circleColor) {
        this.CircleColor = circleColor;
    }

    public int getCircleProgressColor() {
        return CircleProgressColor;
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.CircleProgressColor = circleProgressColor;
    }

    public float getCircleProgressWidth() {
        return CircleProgressWidth;
    }

    public void setCircleProgressWidth(float circleProgressWidth) {
        this.CircleProgressWidth = circleProgressWidth;
    }

    public int getProgressPadding() {
        return ProgressPadding;
    }

    public void setProgressPadding(int progressPadding) {
        this.ProgressPadding = progressPadding;
    }

    public int getProgressMax() {
        return ProgressMax;
    }

    public void setProgressMax(int progressMax) {
        // Non-positive values are ignored, which keeps the divisor in onDraw above zero after
        // construction.
        if (progressMax > 0) {
            this.ProgressMax = progressMax;
        }
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values are ignored but still trigger a redraw. Values above ProgressMax are clamped
     * to it. postInvalidate lets this be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress >= 0) {
            this.progress = progress > ProgressMax ? ProgressMax : progress;
        }
        postInvalidate();
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }
}
