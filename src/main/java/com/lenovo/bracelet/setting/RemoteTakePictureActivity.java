/*
 * The camera and the band notice follow the resumed state: onResume registers for the band's
 * shutter broadcast, sends the open-camera message and opens the camera, and onPause undoes all
 * three. The preview needs both a camera and a valid surface, so it starts in whichever of
 * openCamera or surfaceCreated runs second. Pictures go through takePicture, which allows only one
 * capture at a time, and then savePicture, which writes the JPEG bytes and has the media scanner
 * index them.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.zensatix.healthdata.BroadcastConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remote camera: while shown, the band is told the camera is open, and the band's shutter
 * broadcast (or the shutter button) takes a picture into DCIM/Camera. The switch button toggles
 * between the back and the front camera, kept in cameraOrientation.
 */
public class RemoteTakePictureActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    private static final String TAG = "RemoteTakePicture";

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True from the takePicture call until its callback runs.
     */
    private boolean takingPicture;

    /**
     * Registered in onResume and unregistered in onPause, so band shutters are ignored while the
     * screen is not in front.
     */
    private final BroadcastReceiver shutterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.Note(TAG, "band shutter");
            takePicture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_takepicture);
        findViewById(R.id.left_bt).setOnClickListener(this);
        findViewById(R.id.take_picture).setOnClickListener(this);
        findViewById(R.id.switch_camera).setOnClickListener(this);
        holder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(shutterReceiver, new IntentFilter(BroadcastConsts.BROADCAST_TAKE_PICTURE_ACTION));
        // The band is told before the camera opens, so it is told even when opening fails.
        MessageUtils.sendOpenCamera(BleService.getVBManager());
        openCamera();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume; unregistering here pairs every onResume registration with exactly one
        // unregister.
        MessageUtils.sendCloaseCamera(BleService.getVBManager());
        unregisterReceiver(shutterReceiver);
        releaseCamera();
        super.onPause();
    }

    private int cameraId() {
        // The stored string is used directly as the ID for Camera.open; without a stored value it
        // is CAMERA_FACING_BACK, whose value 0 serves as the ID. It is parsed on every call, so a
        // non-numeric value throws.
        return Integer.parseInt(UserData.get(this, UserFiled.cameraOrientation, "" + Camera.CameraInfo.CAMERA_FACING_BACK));
    }

    private void openCamera() {
        // Releasing first means switching cameras or resuming again never leaves two cameras held
        // by this activity.
        releaseCamera();
        try {
            camera = Camera.open(cameraId());
            // Rotates only the on-screen preview by 90 degrees for a portrait screen; the saved
            // JPEG bytes are not rotated by this call.
            camera.setDisplayOrientation(90);
            // If the surface is not ready yet, surfaceCreated starts the preview later instead.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            L.e(TAG, "open camera " + cameraId(), e);
            // Setting camera back to null after a failure makes takePicture do nothing until a
            // later open succeeds.
            camera = null;
            T.show(this, R.string.camera_error);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    void takePicture() {
        // Shutters that arrive while a capture is running are dropped; Camera.takePicture must not
        // be called again before its callback.
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // Cleared before saving, so a failed save does not block later pictures.
                takingPicture = false;
                savePicture(data);
                // A capture stops the preview, so it is restarted here to keep the viewfinder
                // live.
                c.startPreview();
            }
        });
    }

    private void savePicture(byte[] data) {
        // The public DCIM/Camera folder; mkdirs does nothing when it already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            // The scan makes the new file show up in gallery apps without waiting for the system
            // to find it.
            MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);
            L.Note(TAG, "picture " + file);
        } catch (IOException e) {
            L.e(TAG, "save picture", e);
            T.show(this, R.string.camera_fail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_bt:
                finish();
                break;
            case R.id.take_picture:
                takePicture();
                break;
            case R.id.switch_camera:
                // Steps to the next camera ID and wraps around: with two cameras, 0 becomes 1 and
                // 1 becomes 0, and with one camera it stays 0. Math.max keeps the modulus at least
                // 1, so a device that reports no cameras does not cause a division by zero.
                int next = (cameraId() + 1) % Math.max(Camera.getNumberOfCameras(), 1);
                // Stored before reopening, so cameraId, and later visits to this screen, use the
                // new choice.
                UserData.put(this, UserFiled.cameraOrientation, "" + next);
                openCamera();
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        // The camera may already be open from onResume without a preview if the surface arrived
        // later.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(h);
                camera.startPreview();
            } catch (IOException e) {
                L.e(TAG, "preview", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        // Only the preview stops here; the camera itself is released in onPause.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
