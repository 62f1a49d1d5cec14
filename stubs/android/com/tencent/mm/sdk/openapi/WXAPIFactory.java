/*
 * Stand-in for the WeChat SDK (written from this app's calls): creates the handle to WeChat. There is no WeChat app
 * on the device: sendReq (a pay request) answers false, it is never delivered, so nothing is ever paid through it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI();
    }

    private static class WXAPI implements IWXAPI {

        public boolean registerApp(String appId) {
            return true;
        }

        public boolean sendReq(Object req) {
            return false;
        }
    }
}
