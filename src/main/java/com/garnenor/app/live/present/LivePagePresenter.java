/*
 * Registers itself with its view when constructed, then answers getData with an asynchronous
 * OkHttpManager request. A failure is reported to the view as the exception's localized message,
 * and a success as an empty list.
 */
package com.garnenor.app.live.present;

import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.http.OkHttpManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

public class LivePagePresenter implements LivePageFragmentContract.Presenter {
    private LivePageFragmentContract.View firstPageView;

    public LivePagePresenter(LivePageFragmentContract.View firstPageView) {
        this.firstPageView = firstPageView;
        // Binds the presenter back to the view, so the view can call getData on it.
        this.firstPageView.setPresenter(this);
    }

    @Override
    public void getData(int offset, int size) {
        String url = "";
        OkHttpManager.getAsync(url, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                firstPageView.setError(e.getLocalizedMessage());
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                // 结果未解析，传回空列表
                ArrayList<QAModel> firstPageBeanList = new ArrayList<>();
                firstPageView.setData(firstPageBeanList);
            }
        });
    }
}
