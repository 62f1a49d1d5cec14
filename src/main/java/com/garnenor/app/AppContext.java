/*
 * Application subclass that publishes itself through a static field in onCreate, so getInstance is
 * null until then, and initializes the EMHelper singleton at startup.
 */
package com.garnenor.app;

import android.app.Application;

import com.garnenor.em.EMHelper;

public class AppContext extends Application {

    /** 服务器证书(PEM)，为空时使用系统信任的证书 */
    public static final String SERVER_CER = "";

    public static String currentUserNick = "";

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EMHelper.getInstance();
    }
}
