/*
 * Reuses the answerer profile screen for questioners by hiding the degree and price rows once the
 * parent has built the view.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garnenor.R;
import com.garnenor.app.user.login.fragment.AnswerProfileFragmentWithDrawer;

/**
 * 修改个人信息(求教): 开讲资料页去掉只属于开讲的学位和价格
 */
public class EditQuestionerInfoFragment extends AnswerProfileFragmentWithDrawer {

    public static EditQuestionerInfoFragment newInstance() {
        return new EditQuestionerInfoFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Super runs first so the parent's view setup finishes before the rows are hidden.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.item_degree_rl).setVisibility(View.GONE);
        view.findViewById(R.id.item_price_rl).setVisibility(View.GONE);
    }
}
