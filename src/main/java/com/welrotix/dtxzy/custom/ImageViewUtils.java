/*
 * Tints ImageView drawables through DrawableCompat and mixes two ARGB colours. The public
 * setImageViewColor applies one tint to the view's current drawable. The private helpers build
 * tinted copies of a drawable, either with a single colour or with per-state colours, and can wrap
 * one drawable for several states. blendColors linearly interpolates each channel, including
 * alpha.
 */
package com.welrotix.dtxzy.custom;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * ImageView 动态修改颜色（Tint）
 */
public class ImageViewUtils {

    /**
     * 设置图片的颜色
     * @param imageView
     * @param color  颜色  Color.Red
     */
    public static void setImageViewColor(ImageView imageView, int color){


        // The ImageView must already have a drawable; a null one fails at the mutate call.
        Drawable drawable = imageView.getDrawable();
        drawable = drawable.mutate();//避免与其他Drawable共享状态
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        // ColorStateList.valueOf applies the same colour for every view state.
        DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(color));
        imageView.setImageDrawable(wrapDrawable);

    }

    private Drawable getTintDrawable(Drawable drawable, int color){
        // A drawable made from the constant state gets its own instance, so tinting it does not
        // change the original. When there is no constant state, the given drawable itself is
        // tinted.
        Drawable.ConstantState constantState = drawable.getConstantState();
        Drawable newDrawable = constantState == null ? drawable : constantState.newDrawable();

        Drawable wrap = DrawableCompat.wrap(newDrawable);
        wrap = wrap.mutate();
        wrap.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(wrap, color);

        return wrap;
    }

    /**
     * @param drawable  图片
     * @param colors  给图片设置的颜色值 Color.RED
     * @param states  与颜色对应的状态
     * @return 可绘制状态 Drawable
     */
    private Drawable getStateDrawable(Drawable drawable, int[] colors, int[][] states) {
        // Each states[i] pairs with colors[i]. ColorStateList uses the first entry that matches
        // the current state, so a catch-all empty state array must come last.
        ColorStateList colorStateList = new ColorStateList(states, colors);
        Drawable.ConstantState constantState = drawable.getConstantState();
        Drawable newDrawable = constantState != null ? constantState.newDrawable() : drawable;
        //兼容包装类
        newDrawable = DrawableCompat.wrap(newDrawable);
        newDrawable = newDrawable.mutate();
        DrawableCompat.setTintList(newDrawable, colorStateList);
        return  newDrawable;
    }

    /**
     * 为每个状态设置同一个Drawable
     */
    private StateListDrawable getStateListDrawable(Drawable drawable, int[][] states){
        StateListDrawable stateListDrawable = new StateListDrawable();
        for (int[] state : states) {
            // Every state maps to the same drawable; any per-state colour comes from that
            // drawable's tint list.
            stateListDrawable.addState(state, drawable);
        }
        return stateListDrawable;
    }

    /**
     * 按比例混合两种颜色
     * @param firstColor  第一种颜色
     * @param secondColor  第二种颜色
     * @param ratio  第二种颜色所占比例
     * @return 混合后的颜色
     */
    public static int blendColors(int firstColor, int secondColor, float ratio) {
        // The ratio is expected to be between 0 and 1. For example, with a ratio of 0.25 and red
        // channels of 200 and 40, the result is 200*0.75 + 40*0.25 = 160. The final cast truncates
        // fractional values.
        float inverseRatio = 1f - ratio;
        float a = Color.alpha(firstColor) * inverseRatio + Color.alpha(secondColor) * ratio;
        float r = Color.red(firstColor) * inverseRatio + Color.red(secondColor) * ratio;
        float g = Color.green(firstColor) * inverseRatio + Color.green(secondColor) * ratio;
        float b = Color.blue(firstColor) * inverseRatio + Color.blue(secondColor) * ratio;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }


}
