/*
 * Generic ListView adapter base: rows come from mDatas, addData appends and clear empties it, each
 * followed by notifyDataSetChanged, and subclasses only bind views in getRealView.
 */
package com.garnenor.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类: 数据在 mDatas 里, 子类在 getRealView 中绑定一行
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    protected ArrayList<T> mDatas = new ArrayList<>();

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    protected boolean hasFooterView() {
        return false;
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }

    public void addData(List<T> data) {
        // Appends after existing rows; a null list makes addAll throw NullPointerException.
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
