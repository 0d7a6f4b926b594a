package com.rentetra.mxydhapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.rentetra.menubar.view.MenuM;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

/** Jobs 2, 3, 4, 11, 15, 16 and 18: bottom bars, page commands, link routing, menu, downloads, keyboard, errors. */
public class MenuBarTest extends AppTestBase {

    private static void tap(MainActivity view, int barId, int index) {
        ((MenuM) view.findViewById(barId)).getChildAt(index).performClick();
    }

    private static int iconColor(MainActivity view, int barId, int index) {
        ViewGroup item = (ViewGroup) ((MenuM) view.findViewById(barId)).getChildAt(index);
        return ((IconicsDrawable) ((ImageView) item.getChildAt(0)).getDrawable()).getColor();
    }

    private MainActivity openHomeView(MainActivity manage) {
        manage.openHome("");
        return startNext(manage);
    }

    @Test
    public void dhTabsLoadTheirPagesAndIconsCarryBothColours() {
        MainActivity manage = startManage();
        String[] pages = {"https://dh.vendor.example", "https://dh.vendor.example/invs/list",
                "https://dh.vendor.example/myinfo/order?stype=1", "https://dh.vendor.example/myinfo/dzd",
                "https://dh.vendor.example/myinfo/info"};
        for (int i = 0; i < pages.length; i++) {
            tap(manage, R.id.mm_bottom_dh, i);
            assertEquals(pages[i], lastUrl(manage));
        }
        assertEquals(ContextCompat.getColor(manage, R.color.bottom_menu_btn_text_press_color), iconColor(manage, R.id.mm_bottom_dh, 0));
        assertEquals(ContextCompat.getColor(manage, R.color.bottom_menu_btn_text_commom_color), iconColor(manage, R.id.mm_bottom_dh, 1));
    }

    @Test
    public void glBarFollowsHostAndRunsMenuScript() {
        MainActivity manage = startManage();
        assertFalse(page(manage, "https://a.vendor.example/main"));
        MenuM gl = manage.findViewById(R.id.mm_bottom_gl);
        assertTrue(gl.getParent() != null && gl.getVisibility() == View.VISIBLE);
        assertNull(manage.findViewById(R.id.mm_bottom_dh));
        assertEquals(ContextCompat.getColor(manage, R.color.contentGL), manage.getWindow().getStatusBarColor());
        tap(manage, R.id.mm_bottom_gl, 2);
        assertEquals("javascript:App_Open_JSMenu('dhkh');", lastUrl(manage));

        page(manage, "https://dh.vendor.example/invs/list");
        assertTrue(manage.findViewById(R.id.mm_bottom_dh).getParent() != null);
        assertNull(gl.getParent());
    }

    @Test
    public void loginBarInHomeView() {
        MainActivity manage = startManage();
        MainActivity home = openHomeView(manage);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomMenubar_login).getVisibility());
        tap(home, R.id.mm_bottom_login, 0);
        assertEquals("https://www.vendor.example/tiyan/ydhty.html", lastUrl(home));
        tap(home, R.id.mm_bottom_login, 2);
        idle();
        assertTrue(home.getFragmentManager().findFragmentByTag("BottomMenuFragment").isAdded());
        tap(home, R.id.mm_bottom_login, 1);
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.strUrl, lastUrl(manage));
    }

    @Test
    public void toolBarCommandsShowHideAndSelect() {
        MainActivity manage = startManage();
        View bar = manage.findViewById(R.id.bottomMenubar_dh_gl);
        assertTrue(page(manage, "action://HideToolBar"));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(page(manage, "action://ShowToolBar"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(page(manage, "action://SelectButton?7"));
        MenuM dh = manage.findViewById(R.id.mm_bottom_dh);
        for (int i = 0; i < 5; i++) assertEquals(i == 2, dh.getChildAt(i).isSelected());
    }

    @Test
    public void newTabLinksOpenSubAndHomeViews() {
        MainActivity manage = startManage();
        assertTrue(page(manage, "newtab:https://dh.vendor.example/order/detail?id=3"));
        MainActivity sub = startNext(manage);
        assertTrue(sub.isSubView && !sub.isHomeView);
        assertEquals("https://dh.vendor.example/order/detail?id=3", lastUrl(sub));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.topmenubar).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.menu_refreshTop).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.bottomMenubar_dh_gl).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.bottomMenubar_login).getVisibility());

        page(sub, "newtab:https://www.vendor.example/");
        MainActivity home = startNext(sub);
        assertSame(home, app().webhomeActivity);
        page(home, "newtab:https://dh.vendor.example/x");
        MainActivity sub2 = startNext(home);
        page(sub2, "newtab:https://www.vendor.example/home/index");
        assertTrue(sub2.isFinishing());
        assertEquals("https://www.vendor.example/home/index", lastUrl(home));
    }

    @Test
    public void vendorPagesMoveBetweenManageAndHomeViews() {
        MainActivity manage = startManage();
        assertTrue(page(manage, "https://www.vendor.example/news/7"));
        MainActivity home = startNext(manage);
        assertEquals("https://www.vendor.example/news/7", lastUrl(home));
        assertTrue(page(manage, "https://dh.vendor.example/login"));
        assertEquals("https://dh.vendor.example/login", lastUrl(home));

        assertTrue(page(home, "https://a.vendor.example/main"));
        assertTrue(home.isFinishing());
        assertEquals("https://a.vendor.example/main", lastUrl(manage));
        assertTrue(manage.findViewById(R.id.mm_bottom_gl).getParent() != null);
    }

    @Test
    public void optionsMenuOpensHomeViewPages() {
        int[] items = {R.id.menu_news, R.id.menu_help, R.id.menu_about, R.id.menu_exp};
        String[] urls = {"https://www.vendor.example/news/", "https://www.vendor.example/help/index?url=index.html",
                "https://www.vendor.example/About", "https://www.vendor.example/tiyan/ydhty.html"};
        MainActivity manage = startManage();
        for (int i = 0; i < items.length; i++) {
            shadowOf(manage).clickMenuItem(items[i]);
            Intent intent = shadowOf(manage).getNextStartedActivity();
            assertTrue(intent.getBooleanExtra("isHomeView", false));
            assertEquals(urls[i], intent.getStringExtra("reqURL"));
        }
    }

    @Test
    public void downloadsOpenInViewerAndLoadErrorsCloseTheView() {
        MainActivity manage = startManage();
        shadowOf(manage.webView).getDownloadListener().onDownloadStart("https://dh.vendor.example/f.xls", "ua", "", "application/vnd.ms-excel", 10);
        Intent view = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://dh.vendor.example/f.xls", view.getDataString());

        shadowOf(manage.webView).getWebViewClient().onReceivedError(manage.webView, -2, "host lookup", MainActivity.strUrl);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("请检查网络连接！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(manage.isFinishing());
    }

    @Test
    public void keyboardHidesAndRestoresBottomBar() {
        MainActivity manage = startManage();
        View content = ((ViewGroup) manage.getWindow().getDecorView()).getChildAt(0);
        View bar = manage.findViewById(R.id.bottomMenubar_dh_gl);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = content.getRootView().getHeight();
        assertNotEquals(0, height);
        display.setHeight(height * 2 / 3);//keyboard covers a third
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, bar.getVisibility());
        display.setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
