package com.welrotix.dtxzy.util.permission;

public interface PermissionListener {
    void onGranted();

    void onDenied();

    /**
     * Some permissions were refused with "don't ask again".
     */
    void onShowRationale(String[] permissions);
}
