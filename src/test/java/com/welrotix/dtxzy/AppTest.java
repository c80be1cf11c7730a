package com.welrotix.dtxzy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrotix.dtxzy.activity.MainActivity;
import com.welrotix.dtxzy.activity.SplashActivity;
import com.welrotix.dtxzy.util.DeviceUuidFactory;
import com.welrotix.dtxzy.util.SPManager;
import com.anythink.rewardvideo.api.ATRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import stub.backend.Backend;

/**
 * Every test runs the app against the backend stand-in on this machine; the app's base-URL
 * setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend == null) {
            backend = new Backend().start();
            System.setProperty("dtxzy.baseUrl", backend.baseUrl());
        }
    }

    /** Starts the launcher as an agreed user with its permissions granted. */
    protected static ActivityController<SplashActivity> startSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        SPManager.instance().putFlag(true);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Starts the launcher as startSplash does; returns what it opened. */
    protected static Intent launch(ActivityController<SplashActivity>[] splash) {
        Application app = RuntimeEnvironment.getApplication();
        splash[0] = startSplash();
        Intent[] started = new Intent[1];
        Screens.waitFor("the splash to move on", () -> {
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null || splash[0].get().isFinishing();
        });
        return started[0];
    }

    /** Logs in through the launcher and opens the quiz screen with its first question shown. */
    @SuppressWarnings("unchecked")
    protected static MainActivity openQuiz(boolean newUser) {
        Intent main = launch(new ActivityController[1]);
        backend.users.get(DeviceUuidFactory.getInstance().getDeviceUuid()).isNew = newUser;
        main.putExtra("isNewUser", newUser);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView question = activity.findViewById(R.id.tv_main_video);
        Screens.waitFor("the first question", () -> question.getText().length() > 0);
        Screens.settle();
        return activity;
    }

    /** The backend's record of this device. */
    protected static Backend.User user() {
        return backend.users.get(DeviceUuidFactory.getInstance().getDeviceUuid());
    }

    protected static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the newest window that has it. */
    protected static String shown(int id) {
        return ((TextView) Screens.find(id)).getText().toString();
    }

    /** Taps a quiz-screen view as a person would after a previous tap: the screen ignores taps closer than 500 ms. */
    protected static void tapAgain(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
    }

    @Before
    public void resetBackend() {
        backend.reset();
        ATRewardVideoAd.filled = true;
        // Robolectric's player plays any source for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void settleCalls() {
        Screens.settle();
    }
}
