/*
 * Checks the in-app update path. The backend's version record is set newer than the running one,
 * and opening the quiz then shows the update popup. Confirming downloads the package behind a
 * progress dialog and opens an install intent through the app's file provider. When installs are
 * not yet allowed, confirming opens the unknown-sources settings screen instead. A dropped
 * download ends in a toast, and cancelling a forced update finishes the activity. A record equal
 * to the running version must show no popup, and a downloaded package is compared byte for byte
 * with what the backend served.
 */
package com.welrotix.dtxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welrotix.dtxzy.activity.MainActivity;
import com.welrotix.dtxzy.custom.numberprogressdialog.NumberProgressBar;
import com.welrotix.dtxzy.custom.numberprogressdialog.ProgressDialog;
import com.welrotix.dtxzy.util.net.RetrofitManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class UpdateTest extends AppTest {

    @Before
    public void forgetOldRoots() {
        // FileProvider keeps the roots of the first test's files folder; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The file under the app's update folder where the package is expected; its name carries the
     * 1.0.4 that newerVersion announces.
     */
    private static File apk() {
        return new File(RetrofitManager.instance().isExistDir("update"), "ddzz_v1.0.4.apk");
    }

    private static void newerVersion(int isForced) {
        // 65540 is one above 65539, which the backend's record notes as the running 1.0.3, so the
        // app sees a newer version.
        backend.versionCode = 65540;
        backend.version = "1.0.4";
        // The & in the remark is expected to show as a line break in the popup, as the assertion
        // on the title shows.
        backend.remark = "修复问题&优化体验";
        backend.isForced = isForced;
        // A forced update raises limitVersion to the new code, above the running 65539; otherwise
        // 65536 stays below it.
        backend.limitVersion = isForced == 1 ? 65540 : 65536;
    }

    /** The install intent the app opened last, once it is there. */
    private static Intent installIntent() {
        Intent[] intent = new Intent[1];
        // Each look takes the next started intent, so intents that are not ACTION_VIEW are
        // consumed and skipped; a lambda can't assign a local, which is why the one-slot array is
        // used.
        Screens.waitFor("the installer", () -> {
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && Intent.ACTION_VIEW.equals(intent[0].getAction());
        });
        return intent[0];
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        newerVersion(0);
        // With installs allowed, confirming should go straight to download without the settings
        // screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        openQuiz(false);
        // The popup is a window of its own; Screens.find searches every window, newest first.
        Screens.waitFor("the update popup", () -> Screens.find(R.id.tv_update_version) != null);
        assertEquals("1.0.4", shown(R.id.tv_update_version));
        assertEquals("修复问题\n优化体验", shown(R.id.tv_version_title));
        assertEquals("取消", shown(R.id.btn_nv_cancel));

        Screens.find(R.id.btn_nv_confirm).performClick();
        // Right after the click the progress dialog is the newest dialog; once the install intent
        // has appeared the download is over, so the bar must read 100.
        NumberProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.numberbar1);
        Intent install = installIntent();
        assertEquals(100, bar.getProgress());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.welrotix.dtxzy.fileprovider", install.getData().getAuthority());
        // updatePackage is seeded by versionCode, so it yields the same bytes the server sent for
        // 65540.
        assertTrue(Arrays.equals(backend.updatePackage(), Files.readAllBytes(apk().toPath())));
    }

    @Test
    public void aDownloadedPackageIsNotFetchedAgainAndInstallsOnceTheInstallPermissionIsGranted() throws Exception {
        newerVersion(0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // A 3-byte file already in place must be taken as downloaded: after the confirm it still
        // has 3 bytes and no progress dialog has opened.
        Files.write(apk().toPath(), new byte[]{1, 2, 3});
        MainActivity activity = openQuiz(false);
        Screens.waitFor("the update popup", () -> Screens.find(R.id.btn_nv_confirm) != null);
        Screens.find(R.id.btn_nv_confirm).performClick();
        // Installs are not allowed yet, so the app must first ask for the unknown-sources screen
        // of its own package, started for a result.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:com.welrotix.dtxzy", ask.getDataString());
        assertEquals(3, apk().length());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Installs are allowed before the result comes back, so even RESULT_CANCELED must go on to
        // install the saved file.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("com.welrotix.dtxzy.fileprovider", installIntent().getData().getAuthority());
    }

    @Test
    public void aFailedDownloadClosesTheProgressWithAMessage() {
        newerVersion(0);
        // The version record's download path is download/dtxzy.apk; dropping it closes the
        // connection unanswered.
        backend.dropped.add("download/dtxzy.apk");
        openQuiz(false);
        Screens.waitFor("the update popup", () -> Screens.find(R.id.btn_nv_confirm) != null);
        Screens.find(R.id.btn_nv_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog has to close itself on failure before the toast is checked.
        Screens.waitFor("the failure", () -> !progress.isShowing());
        assertEquals("下载失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() {
        // A forced update turns the cancel button's text from 取消 into 退出应用, and pressing it must
        // finish the activity.
        newerVersion(1);
        MainActivity activity = openQuiz(false);
        Screens.waitFor("the update popup", () -> Screens.find(R.id.btn_nv_cancel) != null);
        assertEquals("退出应用", shown(R.id.btn_nv_cancel));
        Screens.find(R.id.btn_nv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSameVersionOffersNoUpdate() {
        // The backend's default record is 65539, the running version.
        MainActivity activity = openQuiz(false);
        // The balance is awaited first so the looper has run through the screen's start-up replies
        // before the popup's absence is checked.
        Screens.waitFor("the balance", () -> text(activity, R.id.tv_vg_money).equals("0元"));
        assertNull(Screens.find(R.id.tv_update_version));
    }
}
