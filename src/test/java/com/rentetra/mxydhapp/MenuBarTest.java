/*
 * Drives the bottom bars, links and menus of the main view. It checks which bar each host shows,
 * the pages each tab loads, the toolbar commands, how newtab: links and host changes move pages
 * between the main, home and sub views, the options menu intents, downloads, load errors, and
 * hiding the bar while the keyboard is open. tab() reads the tab views straight from a MenuM bar
 * by index, and iconColor() reads the colour of a dh tab's icon.
 */
package com.rentetra.mxydhapp;

import static org.junit.Assert.*;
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

/** Jobs 2, 3, 4, 11, 15, 16 and 18. */
public class MenuBarTest extends AppTestBase {

    private static ViewGroup tab(MainActivity view, int barId, int index) {
        return (ViewGroup) ((MenuM) view.findViewById(barId)).getChildAt(index);
    }

    private static int iconColor(MainActivity view, int index) {
        return ((IconicsDrawable) ((ImageView) tab(view, R.id.mm_bottom_dh, index).getChildAt(0)).getDrawable()).getColor();
    }

    @Test
    public void dhTabsLoadTheirPagesAndToolBarCommandsShowHideAndSelect() {
        MainActivity manage = startManage();
        // Index i is the path the i-th dh tab appends to the dh host; the first tab loads the bare
        // host.
        String[] pages = {"", "/invs/list", "/myinfo/order?stype=1", "/myinfo/dzd", "/myinfo/info"};
        for (int i = 0; i < pages.length; i++) {
            tab(manage, R.id.mm_bottom_dh, i).performClick();
            assertEquals("https://dh.vendor.example" + pages[i], lastUrl(manage));
        }
        // After the loop, the icon of the first tab uses the pressed colour and the second uses
        // the normal colour.
        assertEquals(ContextCompat.getColor(manage, R.color.bottom_menu_btn_text_press_color), iconColor(manage, 0));
        assertEquals(ContextCompat.getColor(manage, R.color.bottom_menu_btn_text_commom_color), iconColor(manage, 1));

        View bar = manage.findViewById(R.id.bottomMenubar_dh_gl);
        assertTrue(page(manage, "action://HideToolBar"));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(page(manage, "action://ShowToolBar"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // After SelectButton?7, only the third tab (index 2) is selected.
        assertTrue(page(manage, "action://SelectButton?7"));
        for (int i = 0; i < 5; i++) assertEquals(i == 2, tab(manage, R.id.mm_bottom_dh, i).isSelected());
    }

    @Test
    public void glBarFollowsHostAndRunsMenuScript() {
        MainActivity manage = startManage();
        // Loading a page on the other host swaps the gl bar in, removes the dh bar from the
        // layout, and changes the status bar colour.
        page(manage, "https://a.vendor.example/main");
        View gl = manage.findViewById(R.id.mm_bottom_gl);
        assertEquals(View.VISIBLE, gl.getVisibility());
        assertNull(manage.findViewById(R.id.mm_bottom_dh));
        assertEquals(ContextCompat.getColor(manage, R.color.contentGL), manage.getWindow().getStatusBarColor());
        tab(manage, R.id.mm_bottom_gl, 2).performClick();
        // Instead of loading a page, that gl tab runs a menu script in the page.
        assertEquals("javascript:App_Open_JSMenu('dhkh');", lastUrl(manage));

        page(manage, "https://dh.vendor.example/invs/list");
        // Returning to the dh host detaches the gl bar and puts the dh bar back.
        assertNull(gl.getParent());
        assertEquals(View.VISIBLE, visibility(manage, R.id.mm_bottom_dh));
    }

    @Test
    public void loginBarInHomeView() {
        MainActivity manage = startManage();
        manage.openHome("");
        MainActivity home = startNext(manage);
        assertEquals(View.VISIBLE, visibility(home, R.id.bottomMenubar_login));
        tab(home, R.id.mm_bottom_login, 0).performClick();
        assertEquals("https://www.vendor.example/tiyan/ydhty.html", lastUrl(home));
        tab(home, R.id.mm_bottom_login, 1).performClick();
        // The second login tab closes the home view and sends the main view back to strUrl.
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.strUrl, lastUrl(manage));
    }

    @Test
    public void linksOpenSubViewsAndMoveBetweenManageAndHomeViews() {
        MainActivity manage = startManage();
        // A newtab: link opens a sub view with the top bar and refresh button but neither bottom
        // bar.
        assertTrue(page(manage, "newtab:https://dh.vendor.example/order?id=3"));
        MainActivity sub = startNext(manage);
        assertEquals("https://dh.vendor.example/order?id=3", lastUrl(sub));
        assertEquals(View.VISIBLE, visibility(sub, R.id.topmenubar));
        assertEquals(View.VISIBLE, visibility(sub, R.id.menu_refreshTop));
        assertEquals(View.GONE, visibility(sub, R.id.bottomMenubar_dh_gl));
        assertEquals(View.GONE, visibility(sub, R.id.bottomMenubar_login));

        page(sub, "newtab:https://www.vendor.example/");
        MainActivity home = startNext(sub);
        // Once a home view exists, pages on the www host, and the dh login page, requested in the
        // main view load in the home view instead.
        assertTrue(page(manage, "https://www.vendor.example/news/7"));
        assertEquals("https://www.vendor.example/news/7", lastUrl(home));
        assertTrue(page(manage, "https://dh.vendor.example/login"));
        assertEquals("https://dh.vendor.example/login", lastUrl(home));
        page(home, "newtab:https://dh.vendor.example/x");
        MainActivity sub2 = startNext(home);
        page(sub2, "newtab:https://www.vendor.example/home/index");
        // A sub view asked to open a www page finishes itself and hands the page to the home view.
        assertTrue(sub2.isFinishing());
        assertEquals("https://www.vendor.example/home/index", lastUrl(home));

        assertTrue(page(home, "https://a.vendor.example/main"));
        // A page on the gl host closes the home and sub views and loads in the main view under the
        // gl bar.
        assertTrue(home.isFinishing() && sub.isFinishing());
        assertEquals("https://a.vendor.example/main", lastUrl(manage));
        assertEquals(View.VISIBLE, visibility(manage, R.id.mm_bottom_gl));
    }

    @Test
    public void optionsMenuOpensHomeViewPages() {
        int[] items = {R.id.menu_news, R.id.menu_help, R.id.menu_about, R.id.menu_exp};
        String[] pages = {"news/", "help/index?url=index.html", "About", "tiyan/ydhty.html"};
        MainActivity manage = startManage();
        for (int i = 0; i < items.length; i++) {
            shadowOf(manage).clickMenuItem(items[i]);
            Intent home = shadowOf(manage).getNextStartedActivity();
            // Each item starts a home view, marked by isHomeView, with its page under the www host
            // as reqURL.
            assertTrue(home.getBooleanExtra("isHomeView", false));
            assertEquals("https://www.vendor.example/" + pages[i], home.getStringExtra("reqURL"));
        }
    }

    @Test
    public void downloadsOpenInViewerAndLoadErrorsCloseTheView() {
        MainActivity manage = startManage();
        // A download is handed to an ACTION_VIEW intent for its URL rather than fetched by the
        // app.
        shadowOf(manage.webView).getDownloadListener().onDownloadStart("https://dh.vendor.example/f.xls", "", "", "", 10);
        Intent view = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://dh.vendor.example/f.xls", view.getDataString());

        shadowOf(manage.webView).getWebViewClient().onReceivedError(manage.webView, -2, "", MainActivity.strUrl);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请检查网络连接！", message(dialog));
        // After a load error on the main page, confirming the dialog finishes the view.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void keyboardHidesAndRestoresBottomBar() {
        MainActivity manage = startManage();
        View content = ((ViewGroup) manage.getWindow().getDecorView()).getChildAt(0);
        View bar = manage.findViewById(R.id.bottomMenubar_dh_gl);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = content.getRootView().getHeight();
        // Shrinking the display to two thirds of the root height, for example 900 to 600 pixels,
        // is treated as the keyboard being open, so the next global layout hides the bottom bar.
        display.setHeight(height * 2 / 3);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, bar.getVisibility());
        display.setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
