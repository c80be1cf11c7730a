package com.welrotix.dtxzy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.welrotix.dtxzy.util.net.RetrofitManager;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * What the tests look at: views in every window (popups included), and the main looper run until
 * the background calls have come back.
 */
final class Screens {
    private Screens() {
    }

    /** The view with this id in the newest window that has one, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(int id) {
        step(Duration.ofMillis(100));
        List<View> roots = (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = search(roots.get(i), id);
            if (view != null) return (T) view;
        }
        return null;
    }

    private static View search(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = search(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper for this long. Its clock stands still while one of the app's calls is in
     * flight, as if the network took no time, so no timer of the app or an ad overtakes a reply.
     */
    private static void step(Duration time) {
        if (calls().runningCallsCount() == 0) shadowOf(Looper.getMainLooper()).idleFor(time);
        else shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock 50 ms a step, until the condition holds; fails after 10 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            step(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the app's calls have come back and nothing else is due, three
     * looks in a row. A reply that came after its test would run in the next test's set-up, before
     * Robolectric has its new application.
     */
    static void settle() {
        int[] quiet = {0};
        waitFor("the calls in flight", () -> {
            quiet[0] = calls().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }

    private static Dispatcher calls() {
        return ReflectionHelpers.<OkHttpClient>callInstanceMethod(RetrofitManager.instance(), "client").dispatcher();
    }
}
