/*
 * Callback for a row click, given its view, position and QAModel.
 */
package com.garnenor.app.qa.listen;

import android.view.View;

import com.garnenor.app.qa.model.QAModel;

public interface OnItemClickListener {
    public abstract void onItemClick(View view,int position, QAModel qaModel);
}
