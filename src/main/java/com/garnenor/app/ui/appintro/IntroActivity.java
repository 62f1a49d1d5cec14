/*
 * Shows the first-install intro. Its start button records through UserHelper that the first
 * install is done, then opens the login/register screen.
 */
package com.garnenor.app.ui.appintro;

import android.os.Bundle;
import android.view.View;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.base.BaseActivity;
import com.garnenor.app.utils.UIHelper;
import com.garnenor.app.utils.UserHelper;

/**
 * 首次安装的介绍页
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        AppManager.getAppManager().addActivity(this);
        findViewById(R.id.intro_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before the next screen opens.
                UserHelper.setNoFirstInstall(IntroActivity.this);
                UIHelper.showLoginRegisterActivity(IntroActivity.this);
            }
        });
    }
}
