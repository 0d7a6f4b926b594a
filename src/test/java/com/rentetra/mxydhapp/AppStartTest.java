/*
 * Launches the app through its launcher intent and checks the first screen: the main view is
 * recorded as the root activity, loads strUrl, shows the wait dialog, shows only the dh bottom
 * bar, and colours the status bar. It also checks that Back on the home view asks before quitting
 * and that confirming finishes both views.
 */
package com.rentetra.mxydhapp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 13: start from the launcher; back and exit. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsManageViewWithDhBar() {
        MainActivity manage = startManage();
        assertSame(manage, app().rootActivity);
        assertEquals(MainActivity.strUrl, lastUrl(manage));
        assertEquals("请稍候...", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(View.VISIBLE, visibility(manage, R.id.mm_bottom_dh));
        assertEquals(View.GONE, visibility(manage, R.id.bottomMenubar_login));
        assertEquals(View.GONE, visibility(manage, R.id.topmenubar));
        assertEquals(ContextCompat.getColor(manage, R.color.textSelected), manage.getWindow().getStatusBarColor());
    }

    @Test
    public void backAtStartOfHistoryAsksAndExitsEveryView() {
        MainActivity manage = startManage();
        // openHome only starts an intent, so startNext builds the home view from it.
        manage.openHome("");
        MainActivity home = startNext(manage);
        assertSame(home, app().webhomeActivity);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出吗", message(dialog));
        // A positive answer must finish the main view as well as the home view, not just the
        // activity that received Back.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(manage.isFinishing() && home.isFinishing());
    }
}
