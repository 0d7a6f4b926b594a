package com.rentetra.mxydhapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.rentetra.updatestub.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Job 12 and the update check of job 1, against the update server stand-in in stubs/update. */
@Config(shadows = TextToastWithView.class)
public class UpdateTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    private void serve(File dir) throws Exception {
        server = UpdateServer.start(dir, 0);
        System.setProperty(UpdateMangerNew.UPDATE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        System.setProperty(UpdateMangerNew.UPDATE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    private static AlertDialog updateNotice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && "软件版本更新".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }

    @Test
    public void newerVersionOnFirstFocusDownloadsAndInstalls() throws Exception {
        serve(new File("stubs/update"));
        MainActivity manage = startManage();
        manage.onWindowFocusChanged(true);
        waitFor(() -> updateNotice() != null);
        AlertDialog notice = updateNotice();
        assertTrue(shadowOf(notice).getMessage().toString().contains("1.1"));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(manage).getLastRequestedPermission().requestedPermissions[0]);
        manage.onRequestPermissionsResult(UpdateMangerNew.Code_PERMISSION_Setup,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(manage).getNextStartedActivity()) != null
                && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(started[0].getAction()));
        UpdateMangerNew updater = ReflectionHelpers.getField(manage, "mUpdateManger");
        assertEquals(100, updater.progress);
        shadowOf(manage).receiveResult(started[0], Activity.RESULT_OK, null);
        Intent install = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/mxydhapp-update.apk"));
        File apk = new File(manage.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "mxydhapp-update.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/update/mxydhapp-update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateMenuShowsNoticeOrNoNewVersion() throws Exception {
        serve(new File("stubs/update"));
        MainActivity manage = startManage();
        shadowOf(manage).clickMenuItem(R.id.menu_update);
        waitFor(() -> updateNotice() != null);
        server.stop(0);

        Files.write(folder.newFile("version.properties").toPath(), "versionCode=1\nversionName=1.0\napk=a.apk\n".getBytes("UTF-8"));
        serve(folder.getRoot());
        shadowOf(manage).clickMenuItem(R.id.menu_update);
        waitFor(() -> "未检测到新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverDownShowsNothing() throws Exception {
        MainActivity manage = startManage();
        manage.onWindowFocusChanged(true);
        shadowOf(manage).clickMenuItem(R.id.menu_update);
        Thread.sleep(1000);
        idle();
        assertNull(updateNotice());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
