/*
 * Runs the app's update check against UpdateServer on a free loopback port and checks the dialogs,
 * permission requests, toasts and install intent that follow. serve starts a server on a folder
 * and writes its address into UpdateMangerNew.UPDATE_URL_PROPERTY, and stop shuts it down after
 * every test. A newer version leads through the notice, the storage permission, the
 * unknown-sources settings screen and the install of the downloaded APK. A server that is down
 * shows nothing, and a version that isn't newer shows a toast.
 */
package com.rentetra.mxydhapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.rentetra.updatestub.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Job 12, against the update server stand-in. */
@Config(shadows = UpdateTest.TextToastWithView.class)
public class UpdateTest extends AppTestBase {

    /**
     * Resolved against the working directory. The downloaded APK must equal mxydhapp-update.apk in
     * this folder byte for byte.
     */
    private static final File STUB = new File("stubs/update");
    private HttpServer server;

    private void serve(File folder) throws Exception {
        // Port 0 lets the system pick a free port, so the URL is built from the port the server
        // actually bound.
        server = UpdateServer.start(folder, 0);
        System.setProperty(UpdateMangerNew.UPDATE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        // Points the property at port 9 rather than leaving the stopped server's address for the
        // next test.
        System.setProperty(UpdateMangerNew.UPDATE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    private static AlertDialog updateNotice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog counts, and only when its title is the update notice's.
        // String.valueOf turns a null title into "null", which never matches.
        return dialog != null && "软件版本更新".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }

    @Test
    public void newerVersionOnFirstFocusDownloadsAndInstalls() throws Exception {
        serve(STUB);
        MainActivity manage = startManage();
        manage.onWindowFocusChanged(true);
        waitFor(() -> updateNotice() != null);
        assertTrue(message(updateNotice()).contains("1.1"));
        press(updateNotice(), DialogInterface.BUTTON_POSITIVE);
        // Accepting the notice first asks for storage permission. The test grants it under the
        // app's own request code.
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(storage, shadowOf(manage).getLastRequestedPermission().requestedPermissions[0]);
        manage.onRequestPermissionsResult(UpdateMangerNew.Code_PERMISSION_Setup, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent[] started = new Intent[1];
        // The download runs in the background, so the test waits for the next started activity,
        // which must be the unknown-app-sources settings screen.
        waitFor(() -> (started[0] = shadowOf(manage).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started[0].getAction());
        assertEquals(100, ReflectionHelpers.<UpdateMangerNew>getField(manage, "mUpdateManger").progress);
        long start = System.currentTimeMillis();//a progress message must not hold up the main thread
        // Sends message 1 straight to the app's update handler. Sending it and idling must
        // together take under 300 ms.
        ReflectionHelpers.<Handler>getField(manage, "handlerUpd").sendEmptyMessage(1);
        idle();
        assertTrue(System.currentTimeMillis() - start < 300);
        shadowOf(manage).receiveResult(started[0], Activity.RESULT_OK, null);
        Intent install = shadowOf(manage).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/mxydhapp-update.apk"));
        File apk = new File(manage.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "mxydhapp-update.apk");
        assertArrayEquals(Files.readAllBytes(new File(STUB, "mxydhapp-update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateMenuShowsNoticeThenNothingWhenDownThenNoNewVersion() throws Exception {
        serve(STUB);
        MainActivity manage = startManage();
        shadowOf(manage).clickMenuItem(R.id.menu_update);
        waitFor(() -> updateNotice() != null);
        // The server is stopped and the recorded dialogs are cleared, so updateNotice can only
        // find a dialog shown after this point.
        server.stop(0);
        ShadowAlertDialog.reset();

        // Both the focus check and the menu check now hit a stopped server. With nothing to wait
        // for, the test sleeps a second, idles, and expects neither a notice nor a toast.
        manage.onWindowFocusChanged(true);
        shadowOf(manage).clickMenuItem(R.id.menu_update);
        Thread.sleep(1000);
        idle();
        assertNull(updateNotice());
        assertNull(ShadowToast.getTextOfLatestToast());

        // In a fresh folder, versionCode 1 must not count as newer, so the menu check ends in the
        // no-new-version toast.
        Path installed = Files.createTempDirectory("update");
        Files.write(installed.resolve("version.properties"), "versionCode=1\napk=a.apk\n".getBytes("UTF-8"));
        serve(installed.toFile());
        shadowOf(manage).clickMenuItem(R.id.menu_update);
        waitFor(() -> "未检测到新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Robolectric's toasts have no view; on a device a text toast of an app targeting SDK 28 has one. */
    @Implements(Toast.class)
    public static class TextToastWithView extends ShadowToast {

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Building through ShadowToast keeps the text that getTextOfLatestToast reads; the
            // platform's text-toast view is attached afterwards.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }
}
