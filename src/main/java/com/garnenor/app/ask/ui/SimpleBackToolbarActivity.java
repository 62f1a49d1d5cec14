/*
 * Shows one fragment in R.id.root and sets the toolbar to match. The fragment is chosen by the
 * FragmentName extra, which must equal that fragment's simple class name. Some choices read
 * further intent extras (answerID, replierID, qamodel) and pass them to the fragment's factory. An
 * empty or unknown name finishes the activity at once. Back presses and the toolbar home button go
 * first to the BackHandledFragment registered through setSelectedFragment, then to the fragment
 * back stack, and finally finish the activity through AppManager.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.qa.qui.NavMyQAFragment;
import com.garnenor.app.base.BaseToolbarActivity;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.StringUtils;

/**
 * Activity in the squeeze, use the fragment inside the display, just need to pass the fragment name
 */
public class SimpleBackToolbarActivity extends BaseToolbarActivity implements BackHandledFragment.BackHandledInterface {

    /**
     * This intent extra key holds the simple class name of the fragment to show, for example
     * "SettingsFragment".
     */
    public static final String ARG_PARAM_FragmentName = "FragmentName";

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";


    public static final String ARG_PARAM_REPLIER_ID = "ARG_PARAM_REPLIER_ID";
    public static final String ARG_PARAM_QUESTION = "ARG_PARAM_QUESTION";
    public static final String ARG_PARAM_IS_PUBLIC_QUESTION = "ARG_PARAM_IS_PUBLIC_QUESTION";


    public AskQuestionFragment askQuestionFragment;


    /**
     * Currently selected fragment
     */
    private BackHandledFragment mBackHandedFragment;

    private boolean hadIntercept;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simpleback_with_toolbar);
        // Registration comes first, so the activity is already known to AppManager even on the
        // paths below that finish it at once.
        AppManager.getAppManager().addActivity(this);
        String fragmentName = getIntent().getStringExtra(ARG_PARAM_FragmentName);
        // A null or empty name skips the whole chain and finishes the activity.
        if (!StringUtils.isEmpty(fragmentName)) {
            // Names are compared exactly, so a fully qualified class name or a different letter
            // case matches nothing and reaches the final else.
            if (fragmentName.equals(QACommentMoreFragment.class.getSimpleName())) {
                String answerID = getIntent().getStringExtra("answerID");
                setCustomFragment(QACommentMoreFragment.newInstance(answerID));
                setToolbar("更多评论");
            } else if (fragmentName.equals(AboutUSFragment.class.getSimpleName())) {
                setCustomFragment(AboutUSFragment.newInstance());
                setToolbar("关于我们");
            } else if (fragmentName.equals(QARepliedMoreFragment.class.getSimpleName())) {
                String replierID = getIntent().getStringExtra("replierID");
                setCustomFragment(QARepliedMoreFragment.newInstance(replierID));
                setToolbar("更多已回答");
            } else if (fragmentName.equals(AgreementFragment.class.getSimpleName())) {
                setCustomFragment(AgreementFragment.newInstance());
                setToolbar("使用帮助");
            } else if (fragmentName.equals(QAgreementFragment.class.getSimpleName())) {
                setCustomFragment(QAgreementFragment.newInstance());
                setToolbar("使用帮助");
            } else if (fragmentName.equals(SettingsFragment.class.getSimpleName())) {
                setCustomFragment(SettingsFragment.newInstance());
                setToolbar("设置");
            } else if (fragmentName.equals(QSettingsFragment.class.getSimpleName())) {
                setCustomFragment(QSettingsFragment.newInstance());
                setToolbar("设置");
            } else if (fragmentName.equals(QAFollowFragment.class.getSimpleName())) {
                setCustomFragment(QAFollowFragment.newInstance());
                setToolbar("我的关注");
            } else if (fragmentName.equals(QAListenedFragment.class.getSimpleName())) {
                setCustomFragment(QAListenedFragment.newInstance());
                setToolbar("我的收听");
            } else if (fragmentName.equals(NavMyQAFragment.class.getSimpleName())) {
                setCustomFragment(NavMyQAFragment.newInstance());
                setToolbar("我的回答");
            } else if (fragmentName.equals(com.garnenor.app.ask.ui.EditQuestionerInfoFragment.class.getSimpleName())) {
                setCustomFragment(com.garnenor.app.ask.ui.EditQuestionerInfoFragment.newInstance());
                setToolbar("修改个人信息");
            } else if (fragmentName.equals(com.garnenor.app.user.login.fragment.AnswerProfileFragmentWithDrawer.class.getSimpleName())) {
                setCustomFragment(com.garnenor.app.user.login.fragment.AnswerProfileFragmentWithDrawer.newInstance());
                setToolbar("开讲");
            } else if (fragmentName.equals(AMyAccountFragment.class.getSimpleName())) {
                setCustomFragment(AMyAccountFragment.newInstance());
                setToolbar("我的账户");
            } else if (fragmentName.equals(QMyAccountFragment.class.getSimpleName())) {
                setCustomFragment(QMyAccountFragment.newInstance());
                setToolbar("我的账户");
            } else if (fragmentName.equals(WXPayFragment.class.getSimpleName())) {
                // getSerializableExtra returns null when the extra is absent, and the fragment
                // then receives a null model.
                QAModel model = (QAModel) getIntent().getSerializableExtra("qamodel");

                setCustomFragment(WXPayFragment.newInstance(model));
                setToolbar("付费");
            } else if (fragmentName.equals(QorARoleFragment.class.getSimpleName())) {
                // This is the same "qamodel" key under which QorARoleFragment.newInstance stores
                // the model in its arguments.
                QAModel model = (QAModel) getIntent().getSerializableExtra("qamodel");
                setCustomFragment(QorARoleFragment.newInstance(model));
                setToolbar("请选择选择用户类型");

            } else {
                // An unrecognised name leaves R.id.root empty and ends the activity.
                AppManager.getAppManager().finishActivity(this);
            }
        } else {
            AppManager.getAppManager().finishActivity(this);
        }
    }


    private void setCustomFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // A re-created activity keeps the fragment its fragment manager restored.
        if (fm.findFragmentById(R.id.root) != null)
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is tagged with its simple class name, the same string used to select it in
        // onCreate.
        transaction.add(R.id.root, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }


    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        askQuestionFragment = AskQuestionFragment.newInstance();
        transaction.add(R.id.root, askQuestionFragment, askQuestionFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * This adds rather than replaces, into R.id.ask_question_root, and puts the change on the back
     * stack; from is only checked for null.
     */
    public void switchContentWithReplace(Fragment from, Fragment to, String tag) {
        if (to == null || from == null)
            return;

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.ask_question_root, to, tag).addToBackStack(null).commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // A later call replaces the previous fragment, so only the latest one gets the first say
        // on back presses.
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A true return from the fragment consumes the press. Otherwise, with an empty back stack
        // the activity is removed through AppManager and finished; with entries, only the top one
        // is popped.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                AppManager.getAppManager().finishActivity(this);
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow goes through onBackPressed, so it follows the same
            // interception and back-stack order as the hardware back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
