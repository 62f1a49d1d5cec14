/* Stand-in for the WeChat SDK (written from this app's calls): the app's handle to WeChat. No WeChat app is present, so billing answers unpaid. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(Object req);
}
