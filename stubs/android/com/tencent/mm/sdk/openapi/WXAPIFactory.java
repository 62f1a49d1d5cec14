/*
 * Stand-in for the WeChat SDK (written from this app's calls): creates the handle to WeChat. registerApp remembers
 * the app id. There is no WeChat app on the device: isWXAppInstalled answers false and sendReq (a pay request)
 * answers false, it is never delivered, so nothing is ever paid through it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(appId);
    }

    private static class WXAPI implements IWXAPI {
        private String appId;

        WXAPI(String appId) {
            this.appId = appId;
        }

        public synchronized boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        public boolean isWXAppInstalled() {
            return false;
        }

        public boolean sendReq(Object req) {
            return false;
        }
    }
}
