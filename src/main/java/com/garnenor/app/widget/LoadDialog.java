/*
 * Keeps at most one loading dialog, stored together with the context it was created for. show
 * reuses that dialog for the same context and updates its text, or replaces it for a different
 * context. dismiss closes the dialog only when given that same context, then drops it.
 */
package com.garnenor.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：show(context, 提示) 显示，dismiss(context) 关闭同一界面上的对话框
 */
public class LoadDialog extends Dialog {
    private static LoadDialog loadDialog;
    private final Context mOwner;
    private final TextView mTextView;

    private LoadDialog(Context context) {
        super(context);
        mOwner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For example, at density 2 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mTextView = new TextView(context);
        mTextView.setPadding(padding, 0, 0, 0);
        layout.addView(mTextView);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public static void show(Context context, String message) {
        // Nothing is shown for an activity that is already finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (loadDialog == null || loadDialog.mOwner != context) {
            // Any dialog tied to another context is closed first. When there is no dialog,
            // dismiss(null) does nothing.
            dismiss(loadDialog == null ? null : loadDialog.mOwner);
            loadDialog = new LoadDialog(context);
        }
        loadDialog.mTextView.setText(message);
        // A dialog closed by the back key stays stored, and is shown again here.
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    public static void dismiss(Context context) {
        // A call with a different context leaves the current dialog alone.
        if (loadDialog != null && loadDialog.mOwner == context) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            loadDialog = null;
        }
    }
}
