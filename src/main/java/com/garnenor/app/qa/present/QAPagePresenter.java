package com.garnenor.app.qa.present;

import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.http.OkHttpManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

public class QAPagePresenter implements QAPageFragmentContract.Presenter {

    private QAPageFragmentContract.View firstPageView;

    /**
     * The presenter attaches itself to the view here, so the view has it before any request is
     * made.
     */
    public QAPagePresenter(QAPageFragmentContract.View firstPageView){
        this.firstPageView  = firstPageView;
        firstPageView.setPresenter(this);
    }

    @Override
    public void getData(int offset, int size) {
        OkHttpManager.getAsync("", new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed request reaches the view only as its localized message text.
                firstPageView.setError(e.getLocalizedMessage());
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                ArrayList<QAModel> firstPageBeanList = new ArrayList<>();
                firstPageView.setData(firstPageBeanList);
            }
        });
    }
}
