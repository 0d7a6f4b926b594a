package com.rentetra.mxydhapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rentetra.mxydhapp.UploadImgForH5.PickPhotoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 14: a page's file input gets a picked picture, a new photo, or null when cancelled. */
public class PhotoUploadTest extends AppTestBase {

    /** A gallery that knows one picture. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<Uri[]> received = new ArrayList<>();

    /** Opens the page's file chooser and returns the dialog offering how. */
    private AlertDialog chooseFile(MainActivity view) {
        shadowOf(view.webView).getWebChromeClient().onShowFileChooser(view.webView, received::add, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pickedPictureReachesThePage() {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        MainActivity manage = startManage();
        shadowOf(manage).clearNextStartedActivities();
        shadowOf(chooseFile(manage)).clickOnItem(1);
        Intent pick = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/42")));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/DCIM/42.jpg"))}, received.get(0));
    }

    @Test
    public void photoTakenReachesThePageAndCancelHandsNull() {
        MainActivity manage = startManage();
        shadowOf(manage).clearNextStartedActivities();
        shadowOf(chooseFile(manage)).clickOnItem(0);
        Intent camera = shadowOf(manage).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(manage).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(PickPhotoUtil.photoPath))}, received.get(0));

        chooseFile(manage).cancel();
        idle();
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }
}
