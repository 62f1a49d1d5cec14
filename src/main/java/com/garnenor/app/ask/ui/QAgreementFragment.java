/*
 * Same help screen as AgreementFragment, but getAgreementText returns the questioner text instead.
 */
package com.garnenor.app.ask.ui;

import com.garnenor.R;

/**
 * 使用帮助(求教)
 */
public class QAgreementFragment extends AgreementFragment {

    public static QAgreementFragment newInstance() {
        return new QAgreementFragment();
    }

    @Override
    protected int getAgreementText() {
        return R.string.agreement_questioner;
    }
}
