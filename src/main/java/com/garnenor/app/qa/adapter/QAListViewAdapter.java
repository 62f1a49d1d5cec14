/*
 * Binds each QAModel item into a reusable list row, showing only the item's question text. A
 * recycled row keeps its ViewHolder in its tag, so the view lookups run only once per inflated
 * row.
 */
package com.garnenor.app.qa.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnenor.R;
import com.garnenor.app.base.BaseListViewAdapter;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.widget.CircleImageView;

public class QAListViewAdapter extends BaseListViewAdapter<QAModel> {

    @SuppressLint("InflateParams")
    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled view is reused only if it carries a tag, and that tag must be a ViewHolder.
        // Otherwise a new row is inflated and its view lookups are cached in a new holder.
        if (convertView != null && convertView.getTag() != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with a null root ignores the layout_ attributes on the root of the row
            // layout.
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.qa_listview_item, null);
            vh = new ViewHolder(convertView);
            vh.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            vh.replier_major_tv = (TextView) convertView.findViewById(R.id.replier_major_tv);
            convertView.setTag(vh);
        }

        // fill data
        QAModel item = mDatas.get(position);
        // The question text goes into replier_major_tv, the one field this adapter fills.
        vh.replier_major_tv.setText(item.getQuestion());
        return convertView;
    }

    private String getOriginalUrl(String url) {
        // Removes every "_thumb" occurrence, so "a_thumb.jpg" becomes "a.jpg". replaceAll reads
        // the pattern as a regex, but "_thumb" has no special characters.
        return url.replaceAll("_thumb", "");
    }


    static class ViewHolder {
        CircleImageView iv_avatar;
        TextView replier_major_tv, replier_school_tv;
        RelativeLayout itemRoot;
        RadioButton select_rb;

        public ViewHolder(View view) {
        }
    }

    @Override
    protected boolean hasFooterView() {
        return false;
    }

}
