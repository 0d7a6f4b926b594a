package com.rentetra.mxydhapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: the page asks for a scan, CaptureActivity decodes a camera frame, the page gets the text. */
public class ScanTest extends AppTestBase {

    private static final int W = 320, H = 240;

    /** A Y-plane preview frame with the code drawn in its middle (or blank for null). */
    private static byte[] frame(BarcodeFormat format, String text, int w, int h) throws Exception {
        byte[] y = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(y, (byte) 255);
        if (format == null) return y;
        BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
        for (int r = 0; r < m.getHeight(); r++)
            for (int c = 0; c < m.getWidth(); c++)
                if (m.get(c, r)) y[(r + (H - m.getHeight()) / 2) * W + c + (W - m.getWidth()) / 2] = 0;
        return y;
    }

    /** Runs the scanner the view started and hands its result back; returns the scanner. */
    private CaptureActivity scan(MainActivity view, byte[] frame) {
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
        if (capture.isFinishing()) {
            shadowOf(view).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        return capture;
    }

    @Test
    public void barcodeScanReturnsTextToPage() throws Exception {
        MainActivity manage = startManage();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(manage).getLastRequestedPermission().requestedPermissions);
        shadowOf(manage).clearNextStartedActivities();
        assertTrue(page(manage, "action://barcodeReader?onScan"));
        scan(manage, frame(BarcodeFormat.EAN_13, "5901234123457", 280, 80));
        assertEquals("javascript:onScan('5901234123457');", lastUrl(manage));
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    @Test
    public void moreScansKeepScanningAndBlankFrameReturnsNothing() throws Exception {
        MainActivity manage = startManage();
        page(manage, "action://qrcodeReaderMore?onScan");
        scan(manage, frame(BarcodeFormat.QR_CODE, "ORDER20261215", 160, 160));
        assertEquals("javascript:onScan('ORDER20261215');", lastUrl(manage));
        CaptureActivity next = scan(manage, frame(null, null, 0, 0));
        assertFalse(next.isFinishing());
        assertEquals("javascript:onScan('ORDER20261215');", lastUrl(manage));
    }
}
