/*
 * Presenter that binds itself to a view when constructed. On getData it starts an asynchronous
 * request through OkHttpManager: a failure passes the exception's localized message to the view's
 * setError, and a success passes a newly created list to setData.
 */
package com.garnenor.app.qa.present;

import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.http.OkHttpManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

public class QAPagePresenter implements QAPageFragmentContract.Presenter {

    private QAPageFragmentContract.View qaPageView;

    public QAPagePresenter(QAPageFragmentContract.View qaPageView){
        this.qaPageView  = qaPageView;
        // Registering before the constructor returns lets the view reach its presenter as soon as
        // construction ends.
        qaPageView.setPresenter(this);
    }

    @Override
    public void getData(int offset, int size) {
        OkHttpManager.getAsync("", new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                qaPageView.setError(e.getLocalizedMessage());
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                qaPageView.setData(new ArrayList<QAModel>());
            }
        });
    }
}
