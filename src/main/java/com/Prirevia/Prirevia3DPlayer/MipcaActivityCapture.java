/*
 * Scans QR codes from the camera preview and returns the first decoded text to the caller.
 * onResume opens the camera once CAMERA permission is granted, and onPause releases it. The
 * SurfaceHolder callbacks track the preview surface, and the preview starts as soon as both the
 * camera and the surface exist, whichever comes last. Each preview frame goes to onPreviewFrame,
 * which tries one decode and finishes the activity on success. A failed decode waits for the next
 * frame.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描: every NV21 preview frame is decoded with ZXing; the first hit is returned under the
 * "result" extra with RESULT_OK.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private SurfaceHolder mHolder;
    /**
     * One reader serves every frame. The reset() in onPreviewFrame clears its state between
     * attempts.
     */
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // While the permission dialog is up, no camera is opened; onRequestPermissionsResult
            // opens it or closes the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty result, for example an interrupted request, finishes without
        // setResult, so the caller receives RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
        else
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera. mCamera being null also makes late onPreviewFrame calls return early.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void openCamera() {
        // This guard stops a second open, since both onRequestPermissionsResult and the onResume
        // after the dialog may call it.
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
            // This rotates only the on-screen preview; the frames given to onPreviewFrame keep the
            // sensor's orientation.
            mCamera.setDisplayOrientation(90);
            // The size is read once, and every frame's bytes are interpreted with these
            // dimensions.
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewCallback(this);
            startPreview();
        } catch (Exception e) {
            ShowErr(e);
        }
    }

    /**
     * Frames only come once the camera has a surface, so the preview starts when both exist.
     */
    private void startPreview() {
        if (mCamera == null || mHolder == null) return;
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            ShowErr(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCamera == null || data == null) return;
        // The luminance source uses the Y plane, the first width × height bytes of the frame; a
        // 640×480 preview gives 307200 bytes. The crop covers the whole frame from (0,0), and
        // false means the frame is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // This runs after both a hit and a miss, so the next frame starts with a clean reader.
            mReader.reset();
        }
    }
}
