/*
 * Draws a thin horizontal bar split at the current progress. The percent text sits right after the
 * filled part, and the unfilled part starts after the text. The setters keep max positive and
 * progress within 0..max, and each change calls invalidate so that onDraw repaints.
 */
package com.welrotix.dtxzy.custom.numberprogressdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with its percentage written after the reached part.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.rgb(255, 122, 69));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(255, 122, 69));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero and negative values are ignored, which keeps the divisions in onDraw from dividing
        // by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Example: 150 with max 100 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer math rounds the percent down: 37 of 120 gives 3700/120 = 30%.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        // The text width is taken out of the track, so at 100% the text still fits before the
        // right padding.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float reachedEnd = getPaddingLeft() + barWidth * progress / max;
        float centerY = getHeight() / 2f;
        // Half the bar's thickness is 2dp, so the bar is 4dp tall.
        float half = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(getPaddingLeft(), centerY - half, reachedEnd, centerY + half, reachedPaint);
        // Subtracting half of descent plus ascent centres the text's glyphs vertically on centerY.
        canvas.drawText(text, reachedEnd, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawRect(reachedEnd + textWidth, centerY - half, getWidth() - getPaddingRight(), centerY + half, unreachedPaint);
    }
}
