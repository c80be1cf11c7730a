/*
 * Makes the popup show and dismiss animations, each a centred scale joined with a fade over 250
 * ms, the dismiss one running the show values backwards.
 */
package com.welrotix.dtxzy.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Popup animations: the card grows in on show and shrinks out on dismiss.
 */
public class PopularUtil {

    public static Animation buildAnimal() {
        return scale(0.6f, 1f, 0f, 1f);
    }

    public static Animation dismissAnimation() {
        return scale(1f, 0.6f, 1f, 0f);
    }

    /**
     * AnimationSet(true) gives both parts one shared interpolator, so scale and fade stay in step.
     * Pivots at 0.5 of the view's own size keep the card centred while it scales.
     */
    private static Animation scale(float fromScale, float toScale, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(250);
        return set;
    }
}
