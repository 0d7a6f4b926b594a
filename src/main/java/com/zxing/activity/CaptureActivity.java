/*
 * Opens the camera preview, tries to decode every preview frame as a barcode or QR code, and
 * finishes with the first decoded text as the "result" extra. onResume opens the camera and starts
 * the preview; onPause releases it. surfaceCreated attaches the preview once the surface exists.
 * onPreviewFrame runs per frame and shares the one reader, which is reset after every attempt.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rentetra.mxydhapp.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描条码和二维码：打开摄像头预览，逐帧解码，返回第一个结果（extra "result"）
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";
    /**
     * Non-null only between onResume and onPause; surfaceCreated skips its work while it is null.
     */
    private Camera camera;
    private SurfaceHolder holder;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        // TRY_HARDER makes the reader spend more time per frame in exchange for finding codes more
        // often; the hints stay on the reader for every frame.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            // The surface may not exist yet on the first resume; surfaceCreated calls
            // setPreviewDisplay again once it does.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception ex) {
            Log.e(TAG, "camera: " + ex.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a camera that is
            // already released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after finish() until onPause runs, so the activity stops
        // decoding once it is finishing and never sets a second result.
        if (isFinishing() || data == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Only the first width*height bytes, the luminance plane of the preview buffer, are read,
        // over the full frame with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException ex) {
            //这一帧没有条码，等下一帧
        } finally {
            // Runs whether or not the frame decoded, so state left from one frame never carries
            // into the next.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception ex) {
            Log.e(TAG, "preview: " + ex.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
