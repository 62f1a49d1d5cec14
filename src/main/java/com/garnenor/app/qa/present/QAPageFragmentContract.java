/*
 * Declares the Q&A page's view/presenter pair: the view receives either a list of QAModel items or
 * an error string.
 */
package com.garnenor.app.qa.present;

import com.garnenor.app.base.BasePresenter;
import com.garnenor.app.base.BaseView;
import com.garnenor.app.qa.model.QAModel;

import java.util.ArrayList;

public interface QAPageFragmentContract {

    interface View extends BaseView<Presenter> {

        void setData(ArrayList<QAModel> data);

        void setError(String err);
    }

    interface Presenter extends BasePresenter {

    }

}
