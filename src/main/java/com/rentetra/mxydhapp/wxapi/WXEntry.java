package com.rentetra.mxydhapp.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rentetra.mxydhapp.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信支付与分享（微信开放 SDK）
 */
public class WXEntry {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String TAG = "WXEntry";
    private static final int THUMB_SIZE_LIMIT = 32 * 1024;//微信缩略图上限
    private static WXEntry instance;
    private final Context mContext;
    private final IWXAPI api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WXEntry(Context context) {
        mContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public static synchronized WXEntry getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new WXEntry(context);
        }
        return instance;
    }

    public boolean doPay(WXPayModel model) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = model.PartnerId;
        req.prepayId = model.PrepayId;
        req.nonceStr = model.NonceStr;
        req.timeStamp = model.TimeStamp;
        req.packageValue = model.PackageValue;
        req.sign = model.Sign;
        return api.sendReq(req);
    }

    public void shareWXTextMessage(String text) {
        WXTextObject textObject = new WXTextObject(text);
        send(textObject, null, text, null, "text");
    }

    public void shareWXImageMessage(final String imageUrl, final String title, final String desc) {
        share(imageUrl, null, title, desc, "img", new MediaMaker() {
            @Override
            public WXMediaMessage.IMediaObject make(byte[] data) {
                return new WXImageObject(data);
            }
        });
    }

    public void shareWXLinkMessage(final String url, String title, String desc, String iconUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        share(null, iconUrl, title, desc, "webpage", constant(webpage));
    }

    public void shareWXPdfFileMessage(String url, String title, String desc, String iconUrl) {
        share(url, iconUrl, title, desc, "file", new MediaMaker() {
            @Override
            public WXMediaMessage.IMediaObject make(byte[] data) {
                return new WXFileObject(data);
            }
        });
    }

    public void ShareWXVideoMessage(String url, String title, String desc, String iconUrl) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        share(null, iconUrl, title, desc, "video", constant(video));
    }

    public void ShareWXMusicMessage(String url, String title, String desc, String iconUrl) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;
        share(null, iconUrl, title, desc, "music", constant(music));
    }

    public void ShareAPP() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mContext.getString(R.string.app_url);
        send(webpage, mContext.getString(R.string.app_name), mContext.getString(R.string.app_desc), null, "webpage");
    }

    //在后台线程取 dataUrl 的内容和 iconUrl 的缩略图，再回到主线程发送
    private void share(final String dataUrl, final String iconUrl, final String title, final String desc,
                       final String type, final MediaMaker maker) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = dataUrl == null ? null : readUrl(dataUrl);
                    byte[] icon = null;
                    try {
                        if (iconUrl != null && !iconUrl.isEmpty()) icon = readUrl(iconUrl);
                    } catch (Exception ex) {
                        Log.w(TAG, "thumb: " + ex.getMessage());
                    }
                    final byte[] thumb = icon != null && icon.length <= THUMB_SIZE_LIMIT ? icon : null;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            send(maker.make(data), title, desc, thumb, type);
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, "share: " + ex.getMessage());
                }
            }
        }).start();
    }

    private boolean send(WXMediaMessage.IMediaObject mediaObject, String title, String desc, byte[] thumb, String type) {
        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    private static byte[] readUrl(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static MediaMaker constant(final WXMediaMessage.IMediaObject mediaObject) {
        return new MediaMaker() {
            @Override
            public WXMediaMessage.IMediaObject make(byte[] data) {
                return mediaObject;
            }
        };
    }

    private interface MediaMaker {
        WXMediaMessage.IMediaObject make(byte[] data);
    }
}
