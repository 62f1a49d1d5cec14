/*
 * Offers a registration step where the user taps one of two images to pick a role, then passes the
 * account and password it was given on to the matching follow-up fragment. A newInstance overload
 * packs the credentials into the argument bundle under "account" and "pwd". initView reads them
 * back and binds both images to onClick. onClick builds a fresh bundle with an added "user_role"
 * and asks the host LoginRegisterFragmentActivity to replace this fragment. The follow-up
 * fragments are cached in fields on that host, so picking a role again reuses the same instance.
 */
package com.garnenor.app.user.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.garnenor.R;
import com.garnenor.app.ask.ui.BackHandledFragment;
import com.garnenor.app.ui.interf.OnFragmentInteractionListener;
import com.garnenor.app.user.login.activity.LoginRegisterFragmentActivity;
import com.garnenor.app.utils.NToast;

public class RegisterChooseYorMFragment extends BackHandledFragment implements View.OnClickListener {
    /**
     * Set in onCreateView by casting the host activity, so hosting this fragment in any other
     * activity type throws ClassCastException there; initView and onClick both depend on it being
     * set.
     */
    public LoginRegisterFragmentActivity outAty;
    private OnFragmentInteractionListener mListener;
    private boolean isRequestCode = false;
    /**
     * Stays false until the first back press; nothing in this class clears it, so it lasts for the
     * life of this instance.
     */
    private boolean hadIntercept;
    private EaseTitleBar titleBar;
    private ImageView yanIv;
    private ImageView miIv;
    private String mAccount;
    private String mPassword;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param account Account.
     * @param password Password.
     * @return A new instance of fragment RegisterChooseYorMFragment.
     */
    public static RegisterChooseYorMFragment newInstance(String account,String password) {
        RegisterChooseYorMFragment fragment = new RegisterChooseYorMFragment();
        Bundle args = new Bundle();
        // The keys "account" and "pwd" must match the ones initView reads; renaming only one side
        // leaves the matching field null.
        args.putString("account", account);
        args.putString("pwd", password);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a password, the "pwd" lookup in initView yields null, which onClick then forwards
     * unchanged to the next fragment.
     */
    public static RegisterChooseYorMFragment newInstance(String account) {
        RegisterChooseYorMFragment fragment = new RegisterChooseYorMFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments are set, so getArguments is null in initView and both credentials stay null.
     */
    public static RegisterChooseYorMFragment newInstance() {
        RegisterChooseYorMFragment fragment = new RegisterChooseYorMFragment();

        return fragment;
    }

    public RegisterChooseYorMFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        outAty = (LoginRegisterFragmentActivity) getActivity();
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.login_register_chooseym, null);

        return view ;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public boolean onBackPressed() {
        // Intercept the first back press only
        boolean intercept = true;
        // The first call returns true and sets the flag; every later call returns false. For
        // example, pressing back twice gives true, then false.
        if (hadIntercept) {
            intercept = false;
        } else {
            hadIntercept = true;
        }
        return intercept;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化UI
     * @param view
     */
    @Override
    public void initView(View view) {
        // The null check covers the no-argument newInstance, where no bundle was attached.
        if (getArguments() != null) {
            mAccount = getArguments().getString("account");
            mPassword = getArguments().getString("pwd");
        }
        // Uses outAty, so onCreateView must have run before initView is called.
        NToast.shortToast(outAty, mAccount);
        titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        yanIv = (ImageView) view.findViewById(R.id.choose_yan_iv);
        yanIv.setOnClickListener(this);
        miIv = (ImageView) view.findViewById(R.id.choose_mi_iv);
        miIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.choose_yan_iv:
                // The host keeps the college fragment in a field, so only the first pick
                // constructs one and later picks reuse it.
                if (outAty.mRacInfoFragment == null) {
                    outAty.mRacInfoFragment = RegisterAppendCollegeInfoFragment.newInstance();
                }
                // A new bundle replaces any earlier arguments on the cached fragment, so the role
                // and credentials follow the latest choice.
                Bundle args = new Bundle();
                args.putString("account", mAccount);
                args.putString("pwd", mPassword);
                args.putString("user_role", "college");
                outAty.mRacInfoFragment.setArguments(args);
                // The last string is the tag handed to the host's replace call; each role path
                // uses its own tag.
                outAty.switchContentWithReplace(this, outAty.mRacInfoFragment, "collegeRegister");
                break;
            case R.id.choose_mi_iv:
                if (outAty.mRahsInfoFragment == null) {
                    outAty.mRahsInfoFragment = RegisterAppendHighSchoolInfoFragment.newInstance();
                }
                Bundle highSchoolArgs = new Bundle();
                highSchoolArgs.putString("account", mAccount);
                highSchoolArgs.putString("pwd", mPassword);
                // Same flow as the college branch, differing only in the cached field, the
                // "user_role" value and the tag.
                highSchoolArgs.putString("user_role", "highschool");
                outAty.mRahsInfoFragment.setArguments(highSchoolArgs);
                outAty.switchContentWithReplace(this, outAty.mRahsInfoFragment, "highschoolRegister");
                break;
        }
    }
}
