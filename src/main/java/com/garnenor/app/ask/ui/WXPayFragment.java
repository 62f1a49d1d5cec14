/*
 * Paid-listening screen: the QAModel arrives in the arguments, initView shows its question and
 * share price, and the pay button sends a WeChat request and then immediately queries the server
 * for the payment status. A status of 1 opens QADetailActivity for the question and closes this
 * screen; anything else shows an unpaid toast.
 */
package com.garnenor.app.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费蹭听: 显示问题和价格, 通过微信支付后重新查询支付状态
 */
public class WXPayFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String APP_ID = "";
    private QAModel mQAModel;

    /**
     * The model is stored under the key "qamodel" in the arguments, so it is restored when the
     * fragment is recreated.
     */
    public static WXPayFragment newInstance(QAModel model) {
        WXPayFragment fragment = new WXPayFragment();
        Bundle args = new Bundle();
        args.putSerializable("qamodel", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the view is inflated so it is set by the time initView runs from
        // onViewCreated.
        if (getArguments() != null) {
            mQAModel = (QAModel) getArguments().getSerializable("qamodel");
        }
        return inflater.inflate(R.layout.fragment_wx_pay, container, false);
    }

    @Override
    public void initView(View rootView) {
        // Without a model there is nothing to pay for, so the host activity is closed through
        // AppManager after a toast.
        if (mQAModel == null) {
            NToast.shortToast(getActivity(), R.string.wxpay_no_model);
            AppManager.getAppManager().finishActivity(getActivity());
            return;
        }
        ((TextView) rootView.findViewById(R.id.wxpay_question_tv)).setText(mQAModel.getQuestion());
        ((TextView) rootView.findViewById(R.id.wxpay_price_tv)).setText(getString(R.string.wxpay_price, String.valueOf(mQAModel.getSharePrice())));
        rootView.findViewById(R.id.wxpay_pay_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A fresh API instance is created and registered with the app ID on every click.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), APP_ID);
        api.registerApp(APP_ID);
        api.sendReq(mQAModel);
        // The status query is sent right after sendReq returns, not in response to a payment
        // callback, so it reflects whatever the server knows at that moment.
        checkPayStatus();
    }

    private void checkPayStatus() {
        String url = UserHelper.getServerAddress(getActivity()) + "/salt/salt2rice/pay/status?questionID="
                + mQAModel.getId() + "&userID="
                + UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failures are reported with the same toast as an unpaid question.
                NToast.shortToast(getActivity(), R.string.wxpay_unpaid);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only resultCode 200 with object.status 1 counts as paid; for example
                    // {"resultCode":200,"object":{"status":0}} gives the unpaid toast.
                    if (jsonObject.optInt("resultCode") == 200 && jsonObject.optJSONObject("object").optInt("status") == 1) {
                        Intent intent = new Intent(getActivity(), QADetailActivity.class);
                        intent.putExtra("qamodel", mQAModel);
                        startActivity(intent);
                        AppManager.getAppManager().finishActivity(getActivity());
                    } else {
                        NToast.shortToast(getActivity(), R.string.wxpay_unpaid);
                    }
                } catch (JSONException e) {
                    // Unparseable responses only print the trace; no toast is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
