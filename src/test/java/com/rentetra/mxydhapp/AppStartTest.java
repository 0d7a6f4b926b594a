package com.rentetra.mxydhapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1 and 13: the launcher starts the manage view; back at the start of history exits the app. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsManageViewWithDhBar() {
        MainActivity manage = startManage();
        assertSame(manage, app().rootActivity);
        assertEquals(MainActivity.strUrl, lastUrl(manage));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.mm_bottom_dh).getVisibility());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.bottomMenubar_dh_gl).getVisibility());
        assertEquals(View.GONE, manage.findViewById(R.id.bottomMenubar_login).getVisibility());
        assertEquals(View.GONE, manage.findViewById(R.id.topmenubar).getVisibility());
        assertEquals(ContextCompat.getColor(manage, R.color.textSelected), manage.getWindow().getStatusBarColor());
    }

    @Test
    public void backAtStartOfHistoryAsksAndExitsEveryView() {
        MainActivity manage = startManage();
        manage.openHome("");
        MainActivity home = startNext(manage);
        assertSame(home, app().webhomeActivity);

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定要退出吗", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(manage.isFinishing());
        assertTrue(home.isFinishing());
    }
}
