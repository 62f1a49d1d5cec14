package com.garnenor.app.user.login.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garnenor.app.user.model.School;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校单选列表, 每行一个 CheckedTextView
 */
public class SchoolAdapter extends BaseAdapter {

    private final List<School> mSchools = new ArrayList<>();

    @Override
    public int getCount() {
        return mSchools.size();
    }

    @Override
    public School getItem(int position) {
        return mSchools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((CheckedTextView) convertView).setText(getItem(position).getName());
        return convertView;
    }

    public void clear() {
        mSchools.clear();
        notifyDataSetChanged();
    }

    public void addData(List<School> schools) {
        mSchools.addAll(schools);
        notifyDataSetChanged();
    }
}
