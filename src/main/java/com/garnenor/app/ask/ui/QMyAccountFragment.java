/*
 * Questioner entry point to the account page; it adds only a factory.
 */
package com.garnenor.app.ask.ui;

/**
 * 我的账户(求教), 与开讲的相同
 */
public class QMyAccountFragment extends AMyAccountFragment {

    public static QMyAccountFragment newInstance() {
        return new QMyAccountFragment();
    }
}
