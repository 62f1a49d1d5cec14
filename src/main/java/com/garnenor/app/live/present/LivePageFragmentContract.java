/*
 * Pairs a view that receives either a list of QAModel rows or an error message with a presenter
 * that adds nothing to BasePresenter.
 */
package com.garnenor.app.live.present;

import com.garnenor.app.base.BasePresenter;
import com.garnenor.app.base.BaseView;
import com.garnenor.app.qa.model.QAModel;

import java.util.ArrayList;

/**
 * desc: Contract about live page
 */

public interface LivePageFragmentContract {
    interface View extends BaseView<Presenter> {
        void setData(ArrayList<QAModel> list);
        void setError(String error);
    }
    interface Presenter extends BasePresenter {
    }
}
