/*
 * Covers the scan commands and the page's file input. scan() runs the CaptureActivity that the
 * main view started on a synthetic preview frame and passes its result back. chooseFile() opens
 * the WebChromeClient file chooser with a callback that collects the delivered URIs in received,
 * in order. The scan test checks the single-scan and repeated-scan commands; the upload test
 * checks gallery pick, camera capture and cancel.
 */
package com.rentetra.mxydhapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.rentetra.mxydhapp.UploadImgForH5.PickPhotoUtil;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 5 and 14: scanning a camera frame for the page, and photo upload from its file input. */
public class CameraTest extends AppTestBase {

    /**
     * Preview size used both for the frame buffers and for the camera parameters that
     * onPreviewFrame reads.
     */
    private static final int W = 320, H = 240;

    private static byte[] frame(BarcodeFormat format, String text, int w, int h) throws Exception {
        // Sized as a full NV21 preview buffer: a W*H luminance plane plus half as many chroma
        // bytes, 320*240*3/2 = 115200. All bytes are 255, so a null format yields a blank white
        // frame.
        byte[] y = new byte[W * H * 3 / 2];
        Arrays.fill(y, (byte) 255);
        if (format == null) return y;
        BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
        for (int r = 0; r < m.getHeight(); r++)
            for (int c = 0; c < m.getWidth(); c++)
                if (m.get(c, r)) y[(r + (H - m.getHeight()) / 2) * W + c + (W - m.getWidth()) / 2] = 0;
        return y;
    }

    private CaptureActivity scan(MainActivity view, byte[] frame) {
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs onCreate and onResume, so the camera is already open when the field is
        // read.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // Without this, onPreviewFrame would build the luminance source with the camera's default
        // size instead of 320x240.
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
        if (capture.isFinishing()) {
            // The result is handed back only when the scan finished, which happens when a frame
            // decoded.
            shadowOf(view).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        return capture;
    }

    @Test
    public void scansReturnTextToPageAndMoreKeepsScanning() throws Exception {
        MainActivity manage = startManage();
        assertEquals(Manifest.permission.CAMERA, shadowOf(manage).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(manage).clearNextStartedActivities();
        page(manage, "action://barcodeReader?onScan");
        scan(manage, frame(BarcodeFormat.EAN_13, "5901234123457", 280, 80));
        assertEquals("javascript:onScan('5901234123457');", lastUrl(manage));
        // A single scan starts nothing further after the result reaches the page.
        assertNull(shadowOf(manage).getNextStartedActivity());

        page(manage, "action://qrcodeReaderMore?onScan");
        scan(manage, frame(BarcodeFormat.QR_CODE, "ORDER20261215", 160, 160));
        assertEquals("javascript:onScan('ORDER20261215');", lastUrl(manage));
        // The repeated-scan command has started the capture again. A blank frame leaves it running
        // and sends nothing new to the page.
        assertFalse(scan(manage, frame(null, null, 0, 0)).isFinishing());
        assertEquals("javascript:onScan('ORDER20261215');", lastUrl(manage));
    }

    private final List<Uri[]> received = new ArrayList<>();

    private AlertDialog chooseFile(MainActivity view) {
        shadowOf(view.webView).getWebChromeClient().onShowFileChooser(view.webView, received::add, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pickedPictureOrPhotoReachesThePageAndCancelHandsNull() {
        MainActivity manage = startManage();
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        // Maps the picked content URI to a file path through the DATA column, which the page
        // should receive as a file URI.
        gallery.setResults(new Object[][]{{"/sdcard/DCIM/42.jpg"}});
        Uri picked = Uri.parse("content://gallery.test/images/42");
        shadowOf(manage.getContentResolver()).setCursor(picked, gallery);
        shadowOf(manage).clearNextStartedActivities();
        shadowOf(chooseFile(manage)).clickOnItem(1);
        Intent pick = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/DCIM/42.jpg"))}, received.get(0));

        shadowOf(chooseFile(manage)).clickOnItem(0);
        Intent camera = shadowOf(manage).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(manage).receiveResult(camera, Activity.RESULT_OK, null);
        // A camera result carries no data, so the page gets the file at PickPhotoUtil.photoPath.
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(PickPhotoUtil.photoPath))}, received.get(1));

        chooseFile(manage).cancel();
        idle();
        // Cancelling the chooser still calls the callback, with null.
        assertNull(received.get(2));
    }
}
