/*
 * Read-only account page: after the view is created, initView fills three text views from the
 * values UserHelper saved at the last login.
 */
package com.garnenor.app.ask.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenor.R;
import com.garnenor.app.utils.UserHelper;

/**
 * 我的账户: 保存的登录账号、身份和用户ID
 */
public class AMyAccountFragment extends BackHandledFragment {

    public static AMyAccountFragment newInstance() {
        return new AMyAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_a_my_account, container, false);
    }

    @Override
    public void initView(View rootView) {
        Context context = getActivity();
        // Role code 1 selects the answerer label; any other code, including the default 0 returned
        // when nothing is saved, selects the questioner label.
        String role = getString(UserHelper.getLastLoginUserRole(context, 0) == 1 ? R.string.role_answerer : R.string.role_questioner);
        ((TextView) rootView.findViewById(R.id.my_account_account_tv)).setText(getString(R.string.my_account_account, UserHelper.getLastLoginAccount(context, "")));
        ((TextView) rootView.findViewById(R.id.my_account_role_tv)).setText(getString(R.string.my_account_role, role));
        ((TextView) rootView.findViewById(R.id.my_account_user_id_tv)).setText(getString(R.string.my_account_user_id, UserHelper.getLastLoginUserID(context, "")));
    }

    @Override
    public boolean onBackPressed() {
        // False lets the host handle Back normally.
        return false;
    }
}
