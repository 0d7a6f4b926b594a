package com.rentetra.mxydhapp;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rentetra.mxydhapp.UploadImgForH5.PickPhotoUtil;

/**
 * 网页的文件选择（input type=file）：保存页面的回调，由 PickPhotoUtil 让用户拍照或选图
 */
public class WebChromeClientSubClass extends WebChromeClient {

    private PickPhotoUtil pickPhotoUtil;

    public WebChromeClientSubClass(PickPhotoUtil pickPhotoUtil) {
        this.pickPhotoUtil = pickPhotoUtil;
    }

    //Android 5.0 及以上
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        PickPhotoUtil.mFilePathCallback = filePathCallback;
        pickPhotoUtil.promptDialog();
        return true;
    }

    //Android 4.1 - 4.4
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        PickPhotoUtil.mFilePathCallback4 = uploadMsg;
        pickPhotoUtil.promptDialog();
    }
}
