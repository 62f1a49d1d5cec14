/* Stand-in for the UMeng social SDK (written from this app's calls): WeChat's callback screen. Sign-in is granted locally, so no WeChat result ever arrives here: it finishes at once. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
