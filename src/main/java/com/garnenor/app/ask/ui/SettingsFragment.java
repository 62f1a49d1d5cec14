/*
 * Settings page whose single button logs out: it clears the saved login data, logs out of
 * EMHelper, finishes tracked activities and opens the login/register screen.
 */
package com.garnenor.app.ask.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.utils.UIHelper;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.em.EMHelper;

/**
 * 设置: 退出登录
 */
public class SettingsFragment extends BackHandledFragment implements View.OnClickListener {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.settings_logout_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Kept in a local because it is still used as the Context for the login screen after
        // finishAllActivity may have finished it.
        Activity activity = getActivity();
        // Each saved login value is cleared separately; readers such as AMyAccountFragment then
        // get their defaults.
        UserHelper.clearLastLoginAccount(activity);
        UserHelper.clearLastLoginPwd(activity);
        UserHelper.clearLastLoginType(activity);
        UserHelper.clearLastLoginUserRole(activity);
        UserHelper.clearLastLoginUseID(activity);
        UserHelper.clearLastLoginAvatar(activity);
        UserHelper.clearLastLoginUserGender(activity);
        EMHelper.getInstance().logout();
        // Finishing tracked activities before opening login leaves no tracked screen behind it to
        // go Back to.
        AppManager.getAppManager().finishAllActivity();
        UIHelper.showLoginRegisterActivity(activity);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
