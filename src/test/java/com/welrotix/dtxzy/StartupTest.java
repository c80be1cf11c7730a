/*
 * Drives the app's start from the splash screen through login against the local backend, and
 * checks where each case leads. A new device reaches the main quiz screen, which shows the first
 * question and a zero balance. A banned device, or a time or login reply that is dropped, empty or
 * missing data, closes the splash with a toast. A clicked-then-dismissed ad starts MainActivity
 * once, and refused permissions only bring a message. Four of the six tests go through launch from
 * the base test class, given a one-slot array for the splash controller, and treat its result as
 * the started main intent or null.
 */
package com.welrotix.dtxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.welrotix.dtxzy.activity.MainActivity;
import com.welrotix.dtxzy.activity.SplashActivity;
import com.welrotix.dtxzy.util.DeviceUuidFactory;
import com.welrotix.dtxzy.util.SPManager;
import com.qq.e.ads.splash.SplashADListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StartupTest extends AppTest {

    @SuppressWarnings("unchecked")
    @Test
    public void launchLogsInAndShowsTheFirstQuestion() {
        // A one-slot array lets launch hand back the splash controller it built, so the test can
        // still check that splash afterwards; creating the generic array is the unchecked step the
        // annotation silences.
        ActivityController<SplashActivity>[] splash = new ActivityController[1];
        Intent main = launch(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // This device id has never logged in, so the backend creates its user and answers
        // isNewUser true.
        assertTrue(main.getBooleanExtra("isNewUser", false));
        // The backend keys users by the device id the app sent, so this proves the login reached
        // it with this device's id.
        assertTrue(backend.users.containsKey(DeviceUuidFactory.getInstance().getDeviceUuid()));

        // The main screen is built from the intent the splash started, so it gets the same
        // isNewUser extra.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView question = activity.findViewById(R.id.tv_main_video);
        // The question comes from a background call; waitFor runs the main looper in 50 ms steps
        // until the reply has filled the view.
        Screens.waitFor("the first question", () -> question.getText().length() > 0);
        // The backend hands out questions in bank order, starting from index 0, so a fresh user
        // gets the first question in the bank.
        assertEquals("中国的首都是哪座城市？", question.getText().toString());
        assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_vg_left)).getText().toString());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.tv_vg_right)).getText().toString());
        TextView money = activity.findViewById(R.id.tv_vg_money);
        Screens.waitFor("the balance", () -> money.getText().toString().equals("0元"));
        System.out.println("Quiz screen: " + question.getText() + " [" + ((TextView) activity.findViewById(R.id.tv_vg_left)).getText()
                + " | " + ((TextView) activity.findViewById(R.id.tv_vg_right)).getText() + "] balance " + money.getText());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aBannedDeviceIsRefusedAtLogin() {
        // The toast checked below is the app's fixed text, not the message the backend sends for a
        // banned device.
        backend.banned.add(DeviceUuidFactory.getInstance().getDeviceUuid());
        ActivityController<SplashActivity>[] splash = new ActivityController[1];
        assertEquals(null, launch(splash));
        assertTrue(splash[0].get().isFinishing());
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aSecondLoginOfTheSameDeviceIsNotNew() {
        ActivityController<SplashActivity>[] splash = new ActivityController[1];
        // The first read defaults to false and the second to true, so each assertion also fails if
        // the extra is missing.
        assertTrue(launch(splash).getBooleanExtra("isNewUser", false));
        // The same device id logs in again, and the backend still holds its user from the first
        // login, so isNewUser must now be false.
        assertFalse(launch(splash).getBooleanExtra("isNewUser", true));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anUnreadableTimeOrLoginReplyClosesTheSplashWithAMessage() {
        ActivityController<SplashActivity>[] splash = new ActivityController[1];
        backend.dropped.add("getSystemCurrentTimeMillis");
        assertEquals(null, launch(splash));
        assertEquals("获取数据失败，请联系管理员", ShadowToast.getTextOfLatestToast());

        // The drop has to be cleared first, because the backend's handler checks dropped paths
        // before set replies.
        backend.dropped.clear();
        backend.replies.put("getSystemCurrentTimeMillis", "");
        assertEquals(null, launch(splash));
        assertTrue(splash[0].get().isFinishing());

        backend.replies.clear();
        // A success code with no data in the reply must still count as a failed login.
        backend.replies.put("user/hgUser/login", "{\"code\":1,\"msg\":\"成功\"}");
        assertEquals(null, launch(splash));
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdClickedThenClosedLogsInOnce() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = startSplash().get();
        // The ad listener is taken from the splash's private field so the test can fire the ad's
        // events directly.
        SplashADListener ad = ReflectionHelpers.getField(splash, "mSplashADListener");
        ad.onADClicked();
        ad.onADDismissed();
        Screens.waitFor("the login", splash::isFinishing);
        // A real pause gives any second login a chance to reach the backend; the waitFor that
        // follows runs one looper step to deliver its reply.
        Thread.sleep(500);
        Screens.waitFor("any second reply", () -> true);
        int mains = 0;
        // Every started intent is drained, and only those for MainActivity are counted.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (MainActivity.class.getName().equals(started.getComponent().getClassName())) mains++;
        }
        assertEquals(1, mains);
    }

    @Test
    public void refusedPermissionsAreToldAndTheStartGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        SPManager.instance().putFlag(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The permission result below must be sent back with this same request code.
        assertEquals(2, request.requestCode);
        for (String permission : request.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied.
        splash.onRequestPermissionsResult(2, request.requestedPermissions, denied);
        assertEquals("相应权限被拒绝，可能会影响到应用的使用", ShadowToast.getTextOfLatestToast());
        // After the refusal the start still has to go on and start the next activity.
        Screens.waitFor("the login", () -> shadowOf(app).getNextStartedActivity() != null);
    }
}
