/*
 * Shows the app's versionName, read from the PackageManager for its own package, inside a
 * formatted about string.
 */
package com.garnenor.app.ask.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenor.R;

/**
 * 关于我们: 应用名称和版本
 */
public class AboutUSFragment extends BackHandledFragment {

    public static AboutUSFragment newInstance() {
        return new AboutUSFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void initView(View rootView) {
        String version = "";
        try {
            // Flag 0 asks for basic package info only, which is enough for versionName.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the trace is printed and version keeps its initial value, so the
            // label is still set.
            e.printStackTrace();
        }
        ((TextView) rootView.findViewById(R.id.about_version_tv)).setText(getString(R.string.about_version, version));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
