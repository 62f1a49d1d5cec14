/*
 * Checks two ways WeChat enters the app: its refresh broadcast must lead to exactly one
 * registerApp call, and WXEntryActivity must be exported and finish as soon as it starts.
 * Registrations shadows WXAPIFactory so that each handle the app creates is the real one wrapped
 * in a proxy, which notes the app id of each registerApp call and then forwards the call. The test
 * reads those notes from the static appIds list, and the SDK package is instrumented in the config
 * so the shadow applies to it.
 */
package com.garnenor.answer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garnenor.AppRun;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's entry points into the app, on the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeChatTest.Registrations.class, instrumentedPackages = "com.tencent.mm.sdk.openapi")
public class WeChatTest {

    /** Notes each registerApp made on the stand-in's WeChat handles. */
    @Implements(WXAPIFactory.class)
    public static class Registrations {
        /**
         * Static, like createWXAPI, so the test can read it after the app has made its calls.
         */
        static final List<String> appIds = new ArrayList<String>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId) {
            // directlyOn calls the real factory method past this shadow, so the call does not come
            // back here and recurse.
            final IWXAPI api = Shadow.directlyOn(WXAPIFactory.class, "createWXAPI",
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, appId));
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("registerApp")) {
                                appIds.add((String) args[0]);
                            }
                            // Every call, registerApp included, still reaches the real handle with
                            // its original arguments.
                            return method.invoke(api, args);
                        }
                    });
        }
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheAppAndItsEntryScreenOpensAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling delivers the broadcast to its receiver before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Registrations.appIds.size());

        Intent entry = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        // WeChat starts this screen from outside the app, so it must resolve and be exported.
        assertTrue(app.getPackageManager().resolveActivity(entry, 0).activityInfo.exported);
        Activity screen = AppRun.start(entry);
        assertTrue(screen.isFinishing());
    }
}
