/*
 * Hosts a single fragment in R.id.root and routes the back key first through whichever
 * BackHandledFragment was passed to setSelectedFragment. Without the CustomFragment extra it shows
 * AskQuestionFragment; with it, a ReplierInfoFragment built from the replierID extra. More screens
 * can be stacked in R.id.ask_question_root with switchContentWithReplace. Back pops those before
 * the activity is finished through AppManager.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.base.BaseActivity;

/**
 * Activity in the squeeze, use the fragment inside the display, just need to pass the fragment name
 */
public class SimpleBackActivity extends BaseActivity implements BackHandledFragment.BackHandledInterface {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";


    public static final String ARG_PARAM_REPLIER_ID = "ARG_PARAM_REPLIER_ID";
    public static final String ARG_PARAM_QUESTION = "ARG_PARAM_QUESTION";
    public static final String ARG_PARAM_IS_PUBLIC_QUESTION = "ARG_PARAM_IS_PUBLIC_QUESTION";


    public AskQuestionFragment askQuestionFragment;
    public ChooseReplierFragment chooseReplierFragment;
    public ReplierInfoFragment replierInfoFragment;

    /**
     * Currently selected fragment
     */
    private BackHandledFragment mBackHandedFragment;

    private boolean hadIntercept;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simpleback);

        // With CustomFragment set, only "ReplierInfoFragment" is recognised. Any other name leaves
        // the container empty. A re-created activity keeps the fragment that its fragment manager
        // restored.
        boolean isCustomFragment = getIntent().getBooleanExtra("CustomFragment", false);

        if (isCustomFragment) {
            String fragmentName = getIntent().getStringExtra("FragmentName");
            if (savedInstanceState == null && "ReplierInfoFragment".equals(fragmentName)) {
                String replierID = getIntent().getStringExtra("replierID");
                ReplierInfoFragment replierInfoFragment = ReplierInfoFragment.newInstance(replierID, true);
                setCustomFragment(replierInfoFragment);
            }
        } else if (savedInstanceState == null) {
            setDefaultFragment();
        }

        // Registered with AppManager, the same manager onBackPressed uses to finish this activity.
        AppManager.getAppManager().addActivity(this);
    }


    /**
     * The fragment is tagged with its simple class name, for example "ReplierInfoFragment", so it
     * can later be found by that tag.
     */
    private void setCustomFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.root, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }


    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // askQuestionFragment is assigned only here, so it stays null when a custom fragment is
        // shown or when the activity is re-created from saved state.
        askQuestionFragment = AskQuestionFragment.newInstance();
        transaction.add(R.id.root, askQuestionFragment, askQuestionFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Despite the name, this adds the new fragment on top in R.id.ask_question_root instead of
     * replacing anything; from is only checked for null. addToBackStack(null) lets onBackPressed
     * pop it again.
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
        // A later call replaces the previous fragment, so only the most recently registered one
        // sees back presses.
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The registered fragment decides first, and a true return consumes the press. Otherwise,
        // with an empty back stack the activity is removed through AppManager and finished; with
        // entries, only the top one is popped.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                AppManager.getAppManager().finishActivity(this);
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
