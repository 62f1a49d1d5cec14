/*
 * Hosts the answerer profile form in answer_profile_container and sends the user to the answerer
 * main screen when the done button is tapped. It implements ToggleDrawerCallBack so the hosted
 * fragment's toolbar can call openDrawer, which does nothing here.
 */
package com.garnenor.app.user.login.activity;

import android.os.Bundle;
import android.view.View;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.base.BaseActivity;
import com.garnenor.app.qa.base.BaseToolbarFragment;
import com.garnenor.app.user.login.fragment.AnswerProfileFragmentWithDrawer;
import com.garnenor.app.utils.UIHelper;

/**
 * 回答者(status 2)完善资料, 完成后进入回答者主页
 */
public class AnswerProfileActivity2 extends BaseActivity implements BaseToolbarFragment.ToggleDrawerCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_profile2);
        AppManager.getAppManager().addActivity(this);
        // The fragment manager restores the profile fragment after recreation, so it is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.answer_profile_container, AnswerProfileFragmentWithDrawer.newInstance())
                    .commit();
        }
        findViewById(R.id.answer_profile_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the answerer main screen; this activity is not finished here.
                UIHelper.showAMainActivity(AnswerProfileActivity2.this);
            }
        });
    }

    /**
     * 这里没有侧边栏, 资料只能通过"完成"离开
     */
    @Override
    public void openDrawer() {
    }
}
