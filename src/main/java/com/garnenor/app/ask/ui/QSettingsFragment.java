/*
 * Questioner entry point to the settings page; it adds only a factory.
 */
package com.garnenor.app.ask.ui;

/**
 * 设置(求教), 与开讲的设置相同
 */
public class QSettingsFragment extends SettingsFragment {

    public static QSettingsFragment newInstance() {
        return new QSettingsFragment();
    }
}
