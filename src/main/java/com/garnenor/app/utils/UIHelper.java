/*
 * Static navigation helpers that start a target activity from the given one and then apply a
 * fade-in/fade-out transition. Four of them also ask AppManager to finish the calling activity, so
 * back does not return to it. The record and ask-question helpers leave the caller on the back
 * stack.
 */
package com.garnenor.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.garnenor.app.AppManager;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.qa.aui.AnswerRecordActivity;
import com.garnenor.app.ui.activity.AMainActivity;
import com.garnenor.app.ui.activity.QMainActivity;
import com.garnenor.app.ui.appintro.IntroActivity;
import com.garnenor.app.user.login.activity.LoginRegisterActivity1;

public class UIHelper {

    public static void showIntroActivity(Activity activity) {
        Intent intent = new Intent(activity, IntroActivity.class);
        activity.startActivity(intent);
        // Finishing comes after startActivity, so the new screen is already requested when the
        // caller goes away.
        AppManager.getAppManager().finishActivity(activity);
        // overridePendingTransition takes effect only when called after startActivity or finish,
        // which is why it comes last.
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public static void showLoginRegisterActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginRegisterActivity1.class);
        activity.startActivity(intent);
        AppManager.getAppManager().finishActivity(activity);
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public static void showQMainActivity(Activity activity) {
        Intent intent = new Intent(activity, QMainActivity.class);
        activity.startActivity(intent);
        AppManager.getAppManager().finishActivity(activity);
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public static void showAMainActivity(Activity activity) {
        Intent intent = new Intent(activity, AMainActivity.class);
        activity.startActivity(intent);
        AppManager.getAppManager().finishActivity(activity);
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Unlike the helpers above, the caller is not finished, so back returns to it.
     */
    public static void showRecordActivity(Activity activity){
        Intent intent = new Intent(activity, AnswerRecordActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * 跳转到问问题界面
     * @param activity
     */
    public static void showAskQuestionActivity(Activity activity) {
        // Opens SimpleBackActivity with no extras; the caller stays on the back stack.
        Intent intent = new Intent(activity, SimpleBackActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
