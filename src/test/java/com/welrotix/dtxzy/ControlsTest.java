/*
 * Exercises two custom views and the loading dialog under Robolectric. CircleProgressBar is
 * checked for reading its XML attributes and for its animated refill. MaxHeightScrollView is
 * checked for capping a tall child at an explicit or default height. LoadingDialog is checked for
 * spinning while the quiz screen waits on the backend, and for being dropped when dismissed right
 * after it is set up. The main looper is advanced by hand with idleFor to drive the bar's
 * animation.
 */
package com.welrotix.dtxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.welrotix.dtxzy.activity.MainActivity;
import com.welrotix.dtxzy.base.BaseFragment;
import com.welrotix.dtxzy.custom.CircleProgressBar;
import com.welrotix.dtxzy.custom.LoadingDialog;
import com.welrotix.dtxzy.custom.MaxHeightScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class ControlsTest extends AppTest {

    @Test
    public void circleProgressBarReadsItsAttributesAndFillsUpToItsProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cpb_circleColor, "#112233")
                .addAttribute(R.attr.cpb_circleProgressColor, "#445566")
                .addAttribute(R.attr.cpb_progressMax, "200")
                .addAttribute(R.attr.cpb_progress, "150")
                .addAttribute(R.attr.cpb_progressPadding, "4")
                .addAttribute(R.attr.cpb_circleProgressWidth, "8.5")
                .addAttribute(R.attr.cpb_style, "0")
                .build();
        CircleProgressBar bar = new CircleProgressBar(activity, attrs);
        // Colours given as #RRGGBB come back with full alpha, so #112233 reads as 0xFF112233.
        assertEquals(0xFF112233, bar.getCircleColor());
        assertEquals(0xFF445566, bar.getCircleProgressColor());
        assertEquals(200, bar.getProgressMax());
        assertEquals(150, bar.getProgress());
        assertEquals(4, bar.getProgressPadding());
        assertEquals(8.5f, bar.getCircleProgressWidth(), 0f);
        assertEquals(0, bar.getStyle());

        // Turning animation on makes the next draw restart the fill from 0 and step it towards the
        // set progress on the main looper. It is partway after 500 ms and at 150 after a further
        // two seconds.
        bar.setAnimation(true);
        bar.layout(0, 0, 100, 100);
        bar.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("the fill starts again from 0", 0, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(150, bar.getProgress());
    }

    @Test
    public void maxHeightScrollViewCapsItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        MaxHeightScrollView capped = new MaxHeightScrollView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxHeight, "50dp").build());
        MaxHeightScrollView byDefault = new MaxHeightScrollView(activity, Robolectric.buildAttributeSet().build());
        for (MaxHeightScrollView view : new MaxHeightScrollView[]{capped, byDefault}) {
            TextView tall = new TextView(activity);
            tall.setHeight(2000);
            view.addView(tall);
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        }
        // The cap is in dp and rounded like a dimension. At density 1.0 the capped view measures
        // 50 pixels and the default one 115, although the child asks for 2000 and the spec allows
        // 3000.
        assertEquals((int) (50 * density + 0.5f), capped.getMeasuredHeight());
        assertEquals((int) (115 * density + 0.5f), byDefault.getMeasuredHeight());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLoadingDialogTurnsWhileTheQuizLoadsAndGoesAwayAfter() {
        Intent main = launch(new ActivityController[1]);
        MainActivity activity;
        LoadingDialog loading;
        // Holding the backend's monitor delays the first reply, so the dialog is still visible
        // while its text and rotation are checked.
        synchronized (backend) { // the backend answers once this is left
            activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            loading = (LoadingDialog) activity.getSupportFragmentManager().findFragmentByTag("loading");
            assertTrue(loading.isVisible());
            assertEquals("加载中", ((TextView) loading.requireView().findViewById(R.id.tv_loading)).getText().toString());
            assertTrue(loading.requireView().findViewById(R.id.iv_loading).getAnimation() instanceof RotateAnimation);
        }
        TextView question = activity.findViewById(R.id.tv_main_video);
        Screens.waitFor("the first question", () -> question.getText().length() > 0);
        Screens.waitFor("the dialog to go", () -> !loading.isVisible());

        // The second fragment in the manager is used. setDialog is private, so reflection calls
        // it, and the dialog it stored is dismissed at once.
        BaseFragment mine = (BaseFragment) activity.getSupportFragmentManager().getFragments().get(1);
        ReflectionHelpers.callInstanceMethod(mine, "setDialog");
        LoadingDialog shown = ReflectionHelpers.getField(mine, "loadingDialog");
        mine.dismissDialog();
        Screens.waitFor("a dialog dismissed before it showed", () -> true);
        // A dialog dismissed right after being set up must not remain attached to the fragment
        // manager.
        assertFalse(shown.isAdded());
    }
}
