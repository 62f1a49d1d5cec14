/*
 * Lets a registering user pick a school. initView reads account, pwd and user_role from the
 * arguments and sets the title. A tap opens SchoolPickerDialog, and onSchoolPicker sends the
 * choice to the server's userInfo update endpoint as univName for the last logged-in user ID. On
 * resultCode 200 the school shown is taken from the returned object, not from the picked string.
 * Back presses are never consumed, so the host activity handles them.
 */
package com.garnenor.app.user.login.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenor.R;
import com.garnenor.app.ask.ui.BackHandledFragment;
import com.garnenor.app.dialog.SchoolPickerDialog;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册补充资料: 选择学校(大学), 保存为 univName
 */
public class RegisterAppendCollegeInfoFragment extends BackHandledFragment implements View.OnClickListener, SchoolPickerDialog.OnSchoolPikerListener {
    private String mAccount;
    private String mPassword;
    /**
     * Only the value highschool switches the title to the high-school text; any other value,
     * including null, shows the college title.
     */
    private String mUserRole;
    private TextView schoolTv;

    public static RegisterAppendCollegeInfoFragment newInstance() {
        return new RegisterAppendCollegeInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_append_college_info, container, false);
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            mAccount = getArguments().getString("account");
            mPassword = getArguments().getString("pwd");
            mUserRole = getArguments().getString("user_role");
        }
        ((TextView) rootView.findViewById(R.id.register_title_tv)).setText(
                "highschool".equals(mUserRole) ? R.string.register_append_highschool : R.string.register_append_college);
        ((TextView) rootView.findViewById(R.id.register_account_tv)).setText(getString(R.string.register_account, mAccount));
        schoolTv = (TextView) rootView.findViewById(R.id.register_school_tv);
        rootView.findViewById(R.id.register_pick_school_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The pick button is the only click source. The fragment is also the dialog's listener, so
        // the choice comes back in onSchoolPicker.
        new SchoolPickerDialog(getActivity(), true, this).show();
    }

    @Override
    public void onSchoolPicker(String schoolName) {
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        // The school name is URL-encoded so spaces and non-ASCII characters survive in the query.
        // The id 101 is simply passed back to the callbacks. OkHttpUtils delivers both callbacks
        // on the main thread, so views can be touched directly.
        OkHttpUtils.getAsync(UserHelper.getServerAddress(getActivity()) + "/salt/salt2rice/userInfo/update?userID=" + usrID + "&univName=" + Uri.encode(schoolName), 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                NToast.shortToast(getActivity(), R.string.toast_university_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when resultCode is missing, which counts as failure.
                    if (object.optInt("resultCode") == 200) {
                        NToast.shortToast(getActivity(), R.string.toast_university_success);
                        // A missing object makes getJSONObject throw JSONException, which is only
                        // logged.
                        schoolTv.setText(object.getJSONObject("object").optString("univName"));
                    } else {
                        NToast.shortToast(getActivity(), R.string.toast_university_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets LoginRegisterFragmentActivity pop its back stack or finish.
        return false;
    }
}
