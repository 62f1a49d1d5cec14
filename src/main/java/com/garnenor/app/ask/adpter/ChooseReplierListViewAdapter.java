/*
 * Shows a list of repliers in a ListView, filling each row with the replier's avatar, major,
 * university name, nick, grade, fee and creation date. The base adapter supplies the data list
 * `mDatas` and the inflater, and `getRealView` builds or recycles one row per position. A
 * `ViewHolder` kept in each row view's tag lets a recycled row skip the `findViewById` lookups.
 */
package com.garnenor.app.ask.adpter;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.ask.model.Replier;
import com.garnenor.app.ask.ui.ChooseReplierFragment;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.base.BaseListViewAdapter;
import com.garnenor.app.widget.CircleImageView;

import java.util.HashMap;

public class ChooseReplierListViewAdapter extends BaseListViewAdapter<Replier> {

    private SimpleBackActivity outAty;
    private ChooseReplierFragment fragment;
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public ChooseReplierListViewAdapter(SimpleBackActivity outAty, ChooseReplierFragment chooseReplierFragment) {
        this.outAty = outAty;
        this.fragment = chooseReplierFragment;
    }

    @Override
    protected boolean hasFooterView() {
        // Returning false tells the base adapter that this list adds no footer row after the data
        // rows.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getRealView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder vh;
        // A new row is inflated when there is no view to recycle, or when the recycled view
        // carries no holder in its tag, since the cast below would then have nothing to read.
        if (convertView == null || convertView.getTag() == null) {
            // The row is inflated with no parent, so the layout's root params are not resolved
            // against the list; the SuppressLint annotation silences the lint warning about this.
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.choose_replier_recycleview_item, null);
            vh = new ViewHolder(convertView);

            vh.choose_replier_item_root = (LinearLayout) convertView.findViewById(R.id.choose_replier_item_root);

            vh.replier_major_tv = (TextView) convertView.findViewById(R.id.replier_major_tv);
            vh.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            vh.replier_univ_name_tv = (TextView) convertView.findViewById(R.id.replier_univ_name_tv);
            vh.replier_nick_tv = (TextView) convertView.findViewById(R.id.replier_nick_tv);
            vh.replier_grade_tv = (TextView) convertView.findViewById(R.id.replier_grade_tv);
            vh.replier_major_tv = (TextView) convertView.findViewById(R.id.replier_major_tv);
            vh.replier_paying_tv = (TextView) convertView.findViewById(R.id.replier_paying_tv);
            vh.replier_paying_tv = (TextView) convertView.findViewById(R.id.replier_paying_tv);
            vh.replier_create_time_tv = (TextView) convertView.findViewById(R.id.replier_create_time_tv);

            // Storing the holder in the tag is what lets a later call for a recycled view take the
            // else branch and reuse the looked-up children.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The position comes from the list view and must lie within `mDatas`; rows that are
        // recycled get every field overwritten below, so no stale text remains.
        Replier bean = mDatas.get(position);
        // Glide loads the photo asynchronously into the avatar view and shows the `rp_avatar`
        // drawable if loading fails; `DiskCacheStrategy.ALL` keeps both the source and the resized
        // image on disk.
        Glide.with(parent.getContext())
                .load(bean.getPhoto())
                .error(ContextCompat.getDrawable(parent.getContext(), R.drawable.rp_avatar))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(vh.iv_avatar);
        vh.replier_major_tv.setText(bean.getMajor());

        vh.replier_univ_name_tv.setText(bean.getUnivName());
        vh.replier_nick_tv.setText(bean.getNick());
        vh.replier_grade_tv.setText(bean.getGrade());
        // The fee is shown after a yuan sign, so a paying value of 20 is displayed as "¥20".
        vh.replier_paying_tv.setText("¥" + bean.getPaying());
        vh.replier_create_time_tv.setText(bean.getCreateDate());

        return convertView;
    }


    /**
     * Holds the row's child views; the constructor sets nothing, and `getRealView` fills the
     * fields right after creating it.
     */
    static class ViewHolder {
        LinearLayout choose_replier_item_root;         // 应答者item row
        CircleImageView iv_avatar;                     // 应答者头像
        TextView replier_major_tv;                     // 应答者专业
        TextView replier_nick_tv;
        TextView replier_univ_name_tv;
        TextView replier_grade_tv;
        TextView replier_paying_tv;
        TextView replier_create_time_tv;

        public ViewHolder(View convertView) {

        }
    }

}
