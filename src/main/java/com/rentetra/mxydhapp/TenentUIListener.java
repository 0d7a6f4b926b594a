package com.rentetra.mxydhapp;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

//QQ 分享结果提示
public class TenentUIListener implements IUiListener {

    private Context mContext;

    public TenentUIListener(Context context) {
        mContext = context;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError e) {
        Toast.makeText(mContext, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(mContext, "分享已取消", Toast.LENGTH_SHORT).show();
    }
}
