/*
 * Binds School items into the platform single-choice row, whose root view is a CheckedTextView;
 * the list view's choice mode keeps the check marks.
 */
package com.garnenor.app.user.login.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.garnenor.app.base.BaseListViewAdapter;
import com.garnenor.app.user.model.School;

/**
 * 学校单选列表, 每行一个 CheckedTextView
 */
public class SchoolAdapter extends BaseListViewAdapter<School> {

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when convertView is given, so only the text is set on each call.
        if (convertView == null) {
            convertView = getLayoutInflater(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((CheckedTextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
