package com.rentetra.mxydhapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentetra.mxydhapp.bottompopmenu.BottomMenuFragment;
import com.tencent.connect.share.QQShare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 9, 10 and 17: the share command, the share menu and QQ results. */
public class ShareTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The extras of the next message handed to WeChat (sent from a background fetch or directly). */
    private Bundle weChatMessage() throws Exception {
        Intent[] sent = new Intent[1];
        waitFor(() -> {
            while ((sent[0] = shadowOf(app()).getNextStartedActivity()) != null) {
                if (sent[0].getComponent() != null && "com.tencent.mm".equals(sent[0].getComponent().getPackageName())) return true;
            }
            return false;
        });
        return sent[0].getExtras();
    }

    private String fileUrl(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file.toURI().toString();
    }

    @Test
    public void weChatSharesTextLinkAppImageAndPdf() throws Exception {
        MainActivity manage = startManage();
        page(manage, "action://Share?1?0?今日特价");
        assertEquals("今日特价", weChatMessage().getString("_wxtextobject_text"));
        page(manage, "action://Share?1?2?新品?上架了?https://dh.vendor.example/p*#*id=1?");
        Bundle link = weChatMessage();
        assertEquals("https://dh.vendor.example/p?id=1", link.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("新品", link.getString("_wxobject_title"));
        page(manage, "action://Share?1?6");
        assertEquals(manage.getString(R.string.app_url), weChatMessage().getString("_wxwebpageobject_webpageUrl"));

        byte[] image = {1, 2, 3, 4};
        page(manage, "action://Share?1?1?图?说明?" + fileUrl(image));
        assertArrayEquals(image, weChatMessage().getByteArray("_wximageobject_imageData"));
        byte[] pdf = "%PDF-1.4 test".getBytes("UTF-8");
        page(manage, "action://Share?1?3?对账单?十二月?" + fileUrl(pdf) + "?");
        assertArrayEquals(pdf, weChatMessage().getByteArray("_wxfileobject_fileData"));
    }

    @Test
    public void qqSharesByIntentAndThroughTencent() {
        MainActivity manage = startManage();
        shadowOf(manage).clearNextStartedActivities();
        page(manage, "action://Share?0?0?今日特价");
        Intent text = shadowOf(manage).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", text.getComponent().getClassName());
        assertEquals("今日特价", text.getStringExtra(Intent.EXTRA_TEXT));

        page(manage, "action://Share?0?2?新品?上架了?https://dh.vendor.example/p?");
        assertEquals("分享失败：未安装QQ", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(manage.getPackageManager()).installPackage(qq);
        page(manage, "action://Share?0?5?一首歌?好听?https://dh.vendor.example/a.mp3?https://dh.vendor.example/i.png");
        Intent audio = shadowOf(manage).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", audio.getPackage());
        assertEquals(QQShare.SHARE_TO_QQ_TYPE_AUDIO, audio.getIntExtra(QQShare.SHARE_TO_QQ_KEY_TYPE, 0));
        assertEquals("https://dh.vendor.example/a.mp3", audio.getStringExtra(QQShare.SHARE_TO_QQ_AUDIO_URL));
        assertEquals("一首歌", audio.getStringExtra(QQShare.SHARE_TO_QQ_TITLE));

        manage.onActivityResult(10103, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private ViewGroup menuRows(MainActivity view) {
        idle();
        BottomMenuFragment menu = (BottomMenuFragment) view.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        return (ViewGroup) ((ViewGroup) menu.getDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void shareMenusListTheirItemsAndShareThePage() throws Exception {
        MainActivity manage = startManage();
        page(manage, "newtab:https://dh.vendor.example/order/detail?id=3");
        MainActivity sub = startNext(manage);
        sub.findViewById(R.id.menu_refreshTop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ViewGroup rows = menuRows(sub);
        assertEquals(3, rows.getChildCount());
        assertEquals("微信分享链接", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("https://dh.vendor.example/order/detail?id=3", weChatMessage().getString("_wxwebpageobject_webpageUrl"));
        assertFalse(sub.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null);

        manage.openHome("");
        MainActivity home = startNext(manage);
        ((ViewGroup) home.findViewById(R.id.mm_bottom_login)).getChildAt(2).performClick();
        rows = menuRows(home);
        assertEquals(5, rows.getChildCount());
        assertEquals("微信分享应用", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(home.getString(R.string.app_url), weChatMessage().getString("_wxwebpageobject_webpageUrl"));
    }
}
