/*
 * Displays a help text whose string resource comes from getAgreementText, so subclasses change the
 * text without changing the layout.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenor.R;

/**
 * 使用帮助(开讲)
 */
public class AgreementFragment extends BackHandledFragment {

    public static AgreementFragment newInstance() {
        return new AgreementFragment();
    }

    /**
     * Template hook called from initView; this class returns the answerer text and
     * QAgreementFragment overrides it with the questioner text.
     */
    protected int getAgreementText() {
        return R.string.agreement_answerer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agreement, container, false);
    }

    @Override
    public void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.agreement_tv)).setText(getAgreementText());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
