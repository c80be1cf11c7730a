/*
 * Checks and requests a set of runtime permissions for one activity and reports to a listener. A
 * chain of with, addRequestCode, permissions and setPermissionsListener configures it. request()
 * then grants at once, opens the app's settings page, or asks the system, and the system's answer
 * comes back through onPermissionResult. The listener must be set before request() or
 * onPermissionResult runs, since both call it without a check.
 */
package com.welrotix.dtxzy.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions and reports the outcome to a PermissionListener. The activity
 * hands its onRequestPermissionsResult for this request code to onPermissionResult.
 */
public class PermissionManager {
    private final Activity activity;
    private int requestCode;
    /**
     * Defaults to empty, and for an empty set request() reports onGranted straight away.
     */
    private String[] permissions = new String[0];
    private PermissionListener listener;
    private boolean isPositive;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionManager permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager setPermissionsListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A request the user started again after "don't ask again" sends them to the app's settings.
     */
    public void setIsPositive(boolean isPositive) {
        this.isPositive = isPositive;
    }

    /**
     * Only permissions not yet held are asked for: if the user already holds two of three, the
     * system dialog shows only the third.
     */
    public PermissionManager request() {
        List<String> denied = deniedOf(permissions);
        if (denied.isEmpty()) {
            listener.onGranted();
        } else if (isPositive && !permanentlyDenied(denied).isEmpty()) {
            // The flag is cleared so the next request() asks the system again instead of reopening
            // settings.
            isPositive = false;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
        return this;
    }

    public void onPermissionResult(String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Bounded by both arrays so a shorter grantResults cannot be indexed past its end.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            List<String> permanent = permanentlyDenied(denied);
            if (permanent.isEmpty()) {
                listener.onDenied();
            } else {
                listener.onShowRationale(permanent.toArray(new String[0]));
            }
        }
    }

    private List<String> deniedOf(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * shouldShowRequestPermissionRationale is false both after "don't ask again" and for a
     * permission never requested yet, so both kinds end up in this list.
     */
    private List<String> permanentlyDenied(List<String> denied) {
        List<String> permanent = new ArrayList<>();
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) permanent.add(permission);
        }
        return permanent;
    }
}
