package com.rentetra.mxydhapp.alipay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在后台线程调用 SDK 的 PayTask，结果回到主线程提示
 */
public class Alipay {

    private static Alipay instance;
    private Activity mActivity;

    private Alipay(Activity activity) {
        mActivity = activity;
    }

    public static synchronized Alipay getInstance(Context context) {
        if (instance == null) instance = new Alipay((Activity) context);
        instance.mActivity = (Activity) context;
        return instance;
    }

    public void payV2(final String orderInfo) {
        final Activity activity = mActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(activity, result);
                    }
                });
            }
        }).start();
    }

    private static void showResult(Activity activity, Map<String, String> result) {
        String status = result == null ? null : result.get("resultStatus");
        String memo = result == null ? null : result.get("memo");
        String text;
        if ("9000".equals(status)) {
            text = "支付成功";
        } else {
            text = "支付失败(" + status + ")：" + (memo == null ? "" : memo);
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
