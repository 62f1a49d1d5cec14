/*
 * Feeds a RecyclerView with replier rows, binding each replier's major and school into a reused
 * row holder. The adapter owns its own `ArrayList`. `setList` replaces that list's contents,
 * `append` adds to the end and `clear` empties it. Each of the three calls `notifyDataSetChanged`,
 * so the whole list rebinds after any change.
 */
package com.garnenor.app.ask.adpter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnenor.R;
import com.garnenor.app.ask.model.Replier;
import com.garnenor.app.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChooseReplierRecycleViewAdapter extends RecyclerView.Adapter<ChooseReplierRecycleViewAdapter.ViewHolder> {

    private ArrayList<Replier> replierList = new ArrayList<Replier>();
    private RelativeLayout.LayoutParams layoutParams;
    private Activity activity;

    /**
     * The list starts empty, so `getItemCount` is 0 until `setList` or `append` supplies items.
     */
    public ChooseReplierRecycleViewAdapter(Activity activity) {
        this.replierList = new ArrayList<Replier>();
        this.activity = activity;
    }


    public ChooseReplierRecycleViewAdapter(Activity activity, int i_width, int i_height) {
        this.replierList = new ArrayList<Replier>();
        this.activity = activity;
        layoutParams = new RelativeLayout.LayoutParams(i_width, i_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot set to false applies the parent's layout
        // params while leaving it to the RecyclerView to attach the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_replier_recycleview_item, parent, false);
        return new ChooseReplierRecycleViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The RecyclerView only asks for positions from 0 to `getItemCount() - 1`, so this index
        // stays inside the list.
        Replier replier = replierList.get(position);

        holder.replier_major_tv.setText(replier.getMajor());
        holder.replier_school_tv.setText(replier.getSchool());
        Log.e("replier", replier.getMajor());

    }

    @Override
    public int getItemCount() {
        return replierList.size();
    }

    public void setList(List<Replier> replierList) {
        // Re-creates the list if it is null, so the `clear` and `addAll` calls below never run on
        // a null list.
        if (this.replierList == null) {
            this.replierList = new ArrayList<Replier>();
        }
        // Clearing first makes the result equal to the passed list: five items followed by
        // `setList` with three leaves three items. A null argument makes `addAll` throw
        // `NullPointerException` after the old items are already gone.
        this.replierList.clear();
        this.replierList.addAll(replierList);
        notifyDataSetChanged();
    }

    public void clear() {
        if (replierList == null) {
            replierList = new ArrayList<Replier>();
        }
        replierList.clear();
        notifyDataSetChanged();
    }

    public void append(List<Replier> replierList) {
        if (this.replierList == null) {
            this.replierList = new ArrayList<Replier>();
        }
        // Unlike `setList`, this keeps the existing items: three items followed by `append` with
        // two gives five. The full `notifyDataSetChanged` rebinds every row, not just the new
        // ones.
        this.replierList.addAll(replierList);
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's child views once per holder, so `onBindViewHolder` only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemRoot;
        CircleImageView iv_avatar;                     // 应答者头像
        TextView replier_major_tv;                     // 应答者专业
        TextView replier_school_tv;                    // 应答者毕业学校

        ViewHolder(View itemView) {
            super(itemView);
            // The children are searched under the row root found here, so they must sit inside the
            // `choose_replier_item_root` view of the inflated layout.
            View rootView = (RelativeLayout) itemView.findViewById(R.id.choose_replier_item_root);
            iv_avatar = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
            replier_major_tv = (TextView) rootView.findViewById(R.id.replier_major_tv);
            replier_school_tv = (TextView) rootView.findViewById(R.id.replier_school_tv);
        }
    }
}
