package com.welrotix.dtxzy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Before
    public void resetBackend() {
        backend.reset();
        // Robolectric's player plays any source for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
