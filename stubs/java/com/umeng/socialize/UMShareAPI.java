// Stand-in for Umeng share's UMShareAPI (a sign-in service: plain stand-in). No WeChat client can be reached from
// here, so getPlatformInfo always ends in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String reason = PlatformConfig.isConfigured(platform)
                ? platform + " sign-in is not available: no client can be reached"
                : platform + " is not configured: call PlatformConfig first";
        listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new IllegalStateException(reason));
    }

    /** Sign-in results come back here on a device; the stand-in starts none, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
