/*
 * Runs a QR scanner on the device camera. The camera is opened in onResume and released in
 * onPause, the preview starts once the surface exists, and every preview frame goes to the ZXing
 * reader until one decodes. The first decoded text becomes the result and the activity finishes.
 * Frames without a code are ignored, so scanning simply continues.
 */
package com.galtelor.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import object.gfvison.client.R;

/**
 * Previews the back camera and decodes each frame as a QR code. The first code found is returned
 * under "qr_scan_result".
 */
public class QRCodeCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_capture);
        ((SurfaceView) findViewById(R.id.qr_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open with no argument opens the first back-facing camera; it is opened again on
        // each resume because onPause releases it.
        camera = Camera.open();
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before the camera is stopped and released, so no later frame
        // reaches onPreviewFrame.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Relies on onResume having opened the camera before the surface is created.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            // If the preview cannot be attached, the scanner ends without setting a result, which
            // reaches the caller as RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Decodes the frame's luminance, the first width * height bytes of the YUV preview. A frame
     * without a code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size comes from the current preview parameters, so each frame is read at the size
        // the camera delivers.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame from (0, 0), and false means no horizontal mirroring; for a
        // 640x480 preview the source reads the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns the luminance into black and white before QRCodeReader looks
            // for a code; any ReaderException, whether NotFound, Checksum or Format, means this
            // frame has no readable code.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text));
            finish();
        } catch (ReaderException e) {
        }
    }
}
