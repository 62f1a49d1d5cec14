/*
 * Base activity offering a Handler bound to the main looper and a helper that shows or hides the
 * soft keyboard.
 */
package com.garnenor.app.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 所有界面的基类: 主线程 Handler 和软键盘开关
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * @param show true 弹出软键盘, false 收起软键盘
     */
    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the decor view when nothing has focus, so there is always a view and
        // window token to pass.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
