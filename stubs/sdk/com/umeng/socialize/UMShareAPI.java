package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Umeng share and WeChat sign-in (not served): 
 * a sign-in that completes at once with a generated access token.
 */
public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // Unlike Umeng, no WeChat sign-in opens: this completes at once with random accessToken
        // and openid values and never calls onError or onCancel.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            Map<String, String> data = new HashMap<>();
            data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
            data.put("openid", UUID.randomUUID().toString().replace("-", ""));
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }
}
