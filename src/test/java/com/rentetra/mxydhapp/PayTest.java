package com.rentetra.mxydhapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 7 and 8: WeChat pay through the WeChat SDK, Alipay through the Alipay SDK (no network here). */
public class PayTest extends AppTestBase {

    /** Installs a WeChat package whose metadata lets the SDK hand over a PayReq. */
    static void installWeChat() {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "com.tencent.mm";
        app.metaData = new Bundle();
        app.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.WXPayEntryActivity");
        app.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        PackageInfo info = new PackageInfo();
        info.packageName = app.packageName;
        info.applicationInfo = app;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void wePayStartsWeChatPayEntryWithTheSixValues() {
        MainActivity manage = startManage();
        installWeChat();
        page(manage, "action://WePay?1900000109?wx2026121500001?5K8264ILTKCH16CQ?1765800000?Sign=WXPay?C380BEC2BFD7");
        Intent pay = shadowOf(app()).getNextStartedActivity();
        Bundle extras = pay.getExtras();
        assertEquals("1900000109", extras.getString("_wxapi_payreq_partnerid"));
        assertEquals("wx2026121500001", extras.getString("_wxapi_payreq_prepayid"));
        assertEquals("5K8264ILTKCH16CQ", extras.getString("_wxapi_payreq_noncestr"));
        assertEquals("1765800000", extras.getString("_wxapi_payreq_timestamp"));
        assertEquals("Sign=WXPay", extras.getString("_wxapi_payreq_packagevalue"));
        assertEquals("C380BEC2BFD7", extras.getString("_wxapi_payreq_sign"));
    }

    @Test
    public void aPayRunsTheSdkAndShowsNotPaid() throws Exception {
        MainActivity manage = startManage();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        page(manage, "action://APay?app_id=2021000000&biz_content=order&sign=abc");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败(4000)：", ShadowToast.getTextOfLatestToast().substring(0, 11));
    }
}
