/*
 * Stand-in for the UMeng social SDK (written from this app's calls): third-party sign-in that grants a stable
 * local identity per platform. The first authorisation on a platform creates a uid ("<platform>_<12 hex>") and
 * keeps it in the application's SharedPreferences; every authorisation returns it through onComplete (posted to
 * the main thread) with the keys uid, name, gender ("0", not given) and iconurl ("", no picture).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context.getApplicationContext());
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            public void run() {
                if (platform == null) {
                    listener.onError(null, ACTION_AUTHORIZE, new IllegalArgumentException("no platform"));
                } else {
                    listener.onComplete(platform, ACTION_AUTHORIZE, identity(platform));
                }
            }
        });
    }

    private Map<String, String> identity(SHARE_MEDIA platform) {
        String key = "uid." + platform.name();
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = platform.name().toLowerCase(Locale.US) + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString(key, uid).commit();
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", uid);
        data.put("gender", "0");
        data.put("iconurl", "");
        return data;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the identity is granted locally, no other activity returns a result
    }
}
