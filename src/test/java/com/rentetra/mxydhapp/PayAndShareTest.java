/*
 * Drives the app's pay and share page actions and checks what reaches the other apps: the extras
 * of intents the shadow application or activity recorded, or the latest toast. Action fields are
 * separated by "?". In a share the first field picks the app (1 for WeChat, 0 for QQ) and the
 * second the content type (0 text, 1 image, 2 link, 3 file, 5 audio). WeChat messages are found by
 * draining started activities until one is addressed to the WeChat package.
 */
package com.rentetra.mxydhapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

/** Jobs 7, 8, 9, 10 and 17: WeChat pay and Alipay through their SDKs, sharing, QQ results. */
public class PayAndShareTest extends AppTestBase {

    @Test
    public void wePayStartsWeChatPayEntryWithTheSixValues() {
        MainActivity manage = startManage();
        // A com.tencent.mm package with pay-entry and SDK-version meta-data is put into the shadow
        // package manager, so a WeChat app is present when the page asks to pay.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(manage.getPackageManager()).installPackage(weChat);

        // The six values go into the action joined by "?" and must come back in the same order as
        // pay extras. For example, values[0] is expected under _wxapi_payreq_partnerid and
        // values[4] under _wxapi_payreq_packagevalue.
        String[] values = {"1900000109", "wx2026121500001", "5K8264ILTKCH16CQ", "1765800000", "Sign=WXPay", "C380BEC2BFD7"};
        page(manage, "action://WePay?" + String.join("?", values));
        Bundle pay = shadowOf(app()).getNextStartedActivity().getExtras();
        String[] keys = {"partnerid", "prepayid", "noncestr", "timestamp", "packagevalue", "sign"};
        for (int i = 0; i < keys.length; i++) assertEquals(values[i], pay.getString("_wxapi_payreq_" + keys[i]));
    }

    @Test
    public void aPayRunsTheSdkAndShowsNotPaid() throws Exception {
        MainActivity manage = startManage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));//past the SDK's 3 s guard
        page(manage, "action://APay?app_id=2021000000&biz_content=order&sign=abc");
        // The payment result arrives asynchronously, so the test waits for any toast and then
        // checks that it is the failure message carrying code 4000.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败(4000)"));
    }

    /**
     * Intents to other components that were started before the WeChat one are consumed and
     * dropped. The one-slot array lets the lambda hand the found intent back out.
     */
    private Bundle weChatMessage() throws Exception {
        Intent[] sent = new Intent[1];
        waitFor(() -> {
            while ((sent[0] = shadowOf(app()).getNextStartedActivity()) != null) {
                if (sent[0].getComponent() != null && sent[0].getComponent().getPackageName().equals("com.tencent.mm")) return true;
            }
            return false;
        });
        return sent[0].getExtras();
    }

    /**
     * Writes the bytes to a new temp file (suffix ".tmp", since the suffix is null) and returns
     * its file: URI, which image and file shares read.
     */
    private static String fileUrl(byte[] bytes) throws Exception {
        return Files.write(Files.createTempFile("share", null), bytes).toUri().toString();
    }

    @Test
    public void weChatSharesTextLinkAppImageAndPdf() throws Exception {
        MainActivity manage = startManage();
        page(manage, "action://Share?1?0?今日特价");
        assertEquals("今日特价", weChatMessage().getString("_wxtextobject_text"));
        // "*#*" inside the URL field must come back as "?", because a bare "?" would start a new
        // field.
        page(manage, "action://Share?1?2?新品?上架了?https://dh.vendor.example/p*#*id=1?");
        Bundle link = weChatMessage();
        assertEquals("https://dh.vendor.example/p?id=1", link.getString("_wxwebpageobject_webpageUrl"));

        byte[] image = {1, 2, 3, 4};
        page(manage, "action://Share?1?1?图?说明?" + fileUrl(image));
        assertArrayEquals(image, weChatMessage().getByteArray("_wximageobject_imageData"));
        byte[] pdf = "%PDF-1.4".getBytes("UTF-8");
        page(manage, "action://Share?1?3?对账单?十二月?" + fileUrl(pdf) + "?");
        assertArrayEquals(pdf, weChatMessage().getByteArray("_wxfileobject_fileData"));
    }

    @Test
    public void qqSharesByIntentAndThroughTencent() {
        MainActivity manage = startManage();
        // Text to QQ goes out as a plain intent to QQ's JumpActivity, and it is recorded even
        // though no QQ package is installed yet.
        page(manage, "action://Share?0?0?今日特价");
        Intent text = shadowOf(manage).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", text.getComponent().getClassName());
        assertEquals("今日特价", text.getStringExtra(Intent.EXTRA_TEXT));

        // A link share goes through Tencent.shareToQQ, which finds no QQ package and reports an
        // error that the app turns into this toast.
        page(manage, "action://Share?0?2?新品?上架了?https://dh.vendor.example/p?");
        assertEquals("分享失败：未安装QQ", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(manage.getPackageManager()).installPackage(qq);
        page(manage, "action://Share?0?5?一首歌?好听?https://dh.vendor.example/a.mp3?");
        Intent audio = shadowOf(manage).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", audio.getPackage());
        assertEquals(QQShare.SHARE_TO_QQ_TYPE_AUDIO, audio.getIntExtra(QQShare.SHARE_TO_QQ_KEY_TYPE, 0));
        assertEquals("https://dh.vendor.example/a.mp3", audio.getStringExtra(QQShare.SHARE_TO_QQ_AUDIO_URL));

        // 10103 is the request code Tencent.shareToQQ starts QQ with, so an OK result here must
        // reach the share listener's success toast.
        manage.onActivityResult(10103, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles first so the menu dialog is shown, then finds it by fragment tag. The first child of
     * the dialog's content frame holds one child per menu row.
     */
    private static ViewGroup menuRows(MainActivity view) {
        idle();
        DialogFragment menu = (DialogFragment) view.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        return (ViewGroup) ((ViewGroup) menu.getDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void shareMenusListTheirItemsAndShareThePage() throws Exception {
        MainActivity manage = startManage();
        page(manage, "newtab:https://dh.vendor.example/order?id=3");
        MainActivity sub = startNext(manage);
        // The menu button is driven by a bare touch-down event, which is enough to open the menu.
        sub.findViewById(R.id.menu_refreshTop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ViewGroup rows = menuRows(sub);
        // The page's menu has three rows. Its first row shares the current page URL to WeChat as a
        // link and removes the menu fragment.
        assertEquals(3, rows.getChildCount());
        assertEquals("微信分享链接", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("https://dh.vendor.example/order?id=3", weChatMessage().getString("_wxwebpageobject_webpageUrl"));
        assertNull(sub.getFragmentManager().findFragmentByTag("BottomMenuFragment"));

        // The home screen's bottom-bar button at index 2 opens a five-row menu. Its first row
        // shares the app_url string resource rather than a page URL.
        manage.openHome("");
        MainActivity home = startNext(manage);
        ((ViewGroup) home.findViewById(R.id.mm_bottom_login)).getChildAt(2).performClick();
        rows = menuRows(home);
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertEquals(home.getString(R.string.app_url), weChatMessage().getString("_wxwebpageobject_webpageUrl"));
    }
}
