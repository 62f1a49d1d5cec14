/*
 * Hosts the registration steps in login_register_root, starting with the choice fragment built
 * from the account and pwd intent extras. Later steps are swapped in through
 * switchContentWithReplace and pushed on the back stack. A back press goes first to whichever
 * BackHandledFragment last registered through setSelectedFragment. If that fragment does not
 * consume it, the back stack is popped, and the activity finishes only when the stack is empty.
 */
package com.garnenor.app.user.login.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.ask.ui.BackHandledFragment;
import com.garnenor.app.base.BaseActivity;
import com.garnenor.app.user.login.fragment.RegisterAppendCollegeInfoFragment;
import com.garnenor.app.user.login.fragment.RegisterAppendHighSchoolInfoFragment;
import com.garnenor.app.user.login.fragment.RegisterChooseYorMFragment;

/**
 * 注册补充资料: 先选择大学或高中, 再选择学校
 */
public class LoginRegisterFragmentActivity extends BaseActivity implements BackHandledFragment.BackHandledInterface {

    public RegisterAppendCollegeInfoFragment mRacInfoFragment;
    public RegisterAppendHighSchoolInfoFragment mRahsInfoFragment;

    private BackHandledFragment mBackHandedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register_fragment);
        AppManager.getAppManager().addActivity(this);
        if (savedInstanceState == null) {
            // Account and password arrive as intent extras and are passed on to the first step;
            // missing extras come through as null.
            RegisterChooseYorMFragment fragment = RegisterChooseYorMFragment.newInstance(
                    getIntent().getStringExtra("account"), getIntent().getStringExtra("pwd"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_register_root, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    public void switchContentWithReplace(Fragment from, Fragment to, String tag) {
        // A null source or target leaves the screen unchanged.
        if (to == null || from == null)
            return;

        // addToBackStack lets back return to the previous step.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_register_root, to, tag).addToBackStack(null).commit();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed consumes the press.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Removes the activity from AppManager before super.onBackPressed finishes it.
                AppManager.getAppManager().finishActivity(this);
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
