/*
 * Checks the first-launch agreement popup on SplashActivity. The launcher intent opens the splash,
 * the popup shows its link text, and refusing finishes the activity. Agreeing dismisses the popup
 * and is saved, so a second start shows none.
 */
package com.welrotix.dtxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welrotix.dtxzy.activity.SplashActivity;
import com.welrotix.dtxzy.base.AppTtcg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AgreementTest extends AppTest {

    @Test
    public void launcherShowsTheAgreementAndDisagreeClosesTheSplash() {
        AppTtcg app = (AppTtcg) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest's launcher entry is SplashActivity, so the flow under test is
        // the one a home-screen launch reaches.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        TextView links = Screens.find(R.id.tv_pv_bottom);
        assertNotNull(links);
        assertEquals("3.您可查看完整版 《隐私协议》 与 《用户协议》", links.getText().toString());
        Screens.find(R.id.tv_pn_unAgree).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void agreeIsRememberedSoTheNextStartSkipsThePopup() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.find(R.id.tv_pn_agree).performClick();
        // The agree button must no longer be found after the tap.
        assertNull(Screens.find(R.id.tv_pn_agree));

        // A second splash in the same test shares the saved preferences, so the flag written by
        // the tap keeps the popup away.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(Screens.find(R.id.tv_pv_bottom));
    }
}
