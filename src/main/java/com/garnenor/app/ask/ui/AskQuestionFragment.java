/*
 * Lets the user type a question, mark it as public and then go on to choose who should answer it.
 * The `newInstance` variants store a question and a public flag as arguments. `onResume` copies
 * those arguments into the edit text and checkbox and installs the submit listener. On submit, the
 * trimmed non-empty question and the flag are passed as arguments to the host activity's
 * `chooseReplierFragment`, which is added on top of this one and put on the back stack. `outAty`,
 * the hosting `SimpleBackActivity`, is the shared state through which the chooser fragment and the
 * keyboard are reached.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garnenor.R;
import com.garnenor.app.utils.NToast;

public class AskQuestionFragment extends BackHandledFragment {

    public SimpleBackActivity outAty;                      // 用于接受AskQuestionFragment的SimpleBackActivity对象

    private EditText ask_question_et;                      // 问题输入框
    private CheckBox public_question_cb;                   // 是否公开问题的多选框
    private Button btn_commit_question;                    // 提交问题button

    /**
     * `hadIntercept` starts true, which makes `onBackPressed` return false. When it is false, the
     * next back press returns true once and sets the flag back to true.
     */
    private boolean hadIntercept = true;
    //根据实际情况是否需要屏蔽该fragment的back键返回
    @Override
    public boolean onBackPressed() {
        if (hadIntercept) {
            return false;
        } else {
            hadIntercept = true;
            return true;
        }

    }

    /**
     * 返回一个携带了问题和是否为『公开问题』参数的AskQuestionFragment
     *
     * @param question         问题
     * @param isPublicQuestion 是否公开问题
     * @return AskQuestionFragment
     */
    public static AskQuestionFragment newInstance(String question, boolean isPublicQuestion) {
        AskQuestionFragment fragment = new AskQuestionFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM_QUESTION", question);
        args.putBoolean("ARG_PARAM_IS_PUBLIC_QUESTION", isPublicQuestion);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No public flag is stored here, so `getBoolean` in `onResume` falls back to false and the
     * checkbox ends up unchecked.
     */
    public static AskQuestionFragment newInstance(String question) {
        AskQuestionFragment fragment = new AskQuestionFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM_QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, `onResume` skips the prefill and leaves the input and checkbox as the
     * layout defines them.
     */
    public static AskQuestionFragment newInstance() {
        return new AskQuestionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ask_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The host must be a `SimpleBackActivity`, or this cast throws `ClassCastException`.
        // `outAty` is set before the base `onViewCreated` runs.
        outAty = (SimpleBackActivity) getActivity();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(View rootView) {
        super.setToolbar(rootView);
        ask_question_et = (EditText) rootView.findViewById(R.id.ask_question_et);
        public_question_cb = (CheckBox) rootView.findViewById(R.id.public_question_cb);
        btn_commit_question = (Button) rootView.findViewById(R.id.btn_commit_question);
    }

    /**
     * 选中ToolBar左上角箭头的处理事件
     *
     * @param item 菜单item
     * @return 处理了, 返回true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow goes through the activity's back handling, so it
                // behaves like the system back key.
                outAty.onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // 重用的逻辑
    @Override
    public void onResume() {
        // This runs every time the fragment resumes, so the argument prefill is applied again each
        // time. Calling `setOnClickListener` replaces the earlier listener instead of adding a
        // second one.
        super.onResume();
        // 如果有参数
        if (getArguments() != null) {
            // 接受参数 question
            String mQuestion = getArguments().getString("ARG_PARAM_QUESTION");
            // 如果问题不为空,则将其set进edittext,进行编辑
            if (!TextUtils.isEmpty(mQuestion)) {
                ask_question_et.setText(mQuestion);
            }
            // 接受参数isPublicQuestion
            boolean isPublicQuestion = getArguments().getBoolean("ARG_PARAM_IS_PUBLIC_QUESTION");
            // 如果为true,说明原来是公开问题,将checkbox勾选
            if (isPublicQuestion) {
                public_question_cb.setChecked(true);
            } else {
                public_question_cb.setChecked(false);
            }
        }

        // 为提交问题按钮添加监听事件
        btn_commit_question.setClickable(true);
        btn_commit_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保证SimpleBackActivity 中的 chooseReplierFragment不为空
                if (outAty.chooseReplierFragment == null) {
                    // The chooser fragment is created lazily and kept on the activity, so later
                    // submits reuse that same instance with new arguments.
                    outAty.chooseReplierFragment = ChooseReplierFragment.newInstance();
                }

                // 接受问题
                String question = ask_question_et.getText().toString().trim();

                // The text is trimmed before this check, so an input of only spaces such as "   "
                // counts as empty and shows the toast instead of moving on.
                if (TextUtils.isEmpty(question)) {
                    NToast.shortToast(outAty, "问题不能为空");
                } else {
                    //接受参数isPublicQuestion
                    boolean isPublicQuestion = public_question_cb.isChecked();

                    Bundle args = new Bundle();
                    args.putString("ARG_PARAM_QUESTION", question);
                    args.putBoolean("ARG_PARAM_IS_PUBLIC_QUESTION", isPublicQuestion);

                    // The soft keyboard is hidden before the chooser is shown, so it does not stay
                    // over the new screen.
                    outAty.showKeyboard(false);
                    outAty.chooseReplierFragment.setArguments(args);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Using `add` rather than `replace` keeps this fragment under the chooser
                    // inside `R.id.root`. `addToBackStack(null)` lets a back press remove the
                    // chooser and return here, and the tag allows the chooser to be found again by
                    // `TAG`.
                    transaction.add(R.id.root, outAty.chooseReplierFragment, ChooseReplierFragment.TAG).addToBackStack(null).commit();
                }

            }
        });


    }

}
