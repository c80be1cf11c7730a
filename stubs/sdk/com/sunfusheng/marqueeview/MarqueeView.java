package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Stand-in for com.sunfusheng:marqueeview (not served): shows the lines of a list one after
 * another, each scrolling up into place.
 */
public class MarqueeView extends ViewFlipper {
    private static final int INTERVAL = 3000;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Interval and animation times are fixed here at 3000 and 500 ms, where the library reads
        // them, text size and colour from its own XML attributes.
        setFlipInterval(INTERVAL);
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(500);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void startWithList(List<? extends CharSequence> lines) {
        stopFlipping();
        removeAllViews();
        for (CharSequence line : lines) {
            TextView text = new TextView(getContext());
            text.setText(line);
            text.setSingleLine();
            text.setGravity(Gravity.CENTER_VERTICAL);
            addView(text);
        }
        if (lines.size() > 1) startFlipping();
    }
}
