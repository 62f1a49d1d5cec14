/* Stand-in for the UMeng social SDK (written from this app's calls): its log helper, writing to the Android log. */
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
