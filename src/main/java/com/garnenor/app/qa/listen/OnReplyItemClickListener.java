/*
 * Callback for a click on a replier row, given its view, position and Replier.
 */
package com.garnenor.app.qa.listen;

import android.view.View;

import com.garnenor.app.ask.model.Replier;

public interface OnReplyItemClickListener {
    public abstract void onItemClick(View view,int position, Replier replier);
}
