/*
 * Records a break-in photo and its details when the lock screen is left. getInstance hands out one
 * logger per application context. handleExit checks for a front camera and the CAMERA permission,
 * then opens the camera and starts a preview. It asks for one picture, whose callback releases the
 * camera and passes the JPEG to savePhoto. savePhoto writes the file under filesDir/Breakins and
 * stores the details string under the file name.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import callbacks.ErrorReporter;

/**
 * Records a break-in when the lock screen is left: with the CAMERA permission, a front-camera photo
 * in filesDir/Breakins/&lt;time&gt;.jpeg, and under its file name the setting
 * "details,appName,time,type" that the break-in list reads (details is the entered text, "null"
 * when there is none; type is the exit reason: 1 pattern, 2 PIN, 3 password).
 */
public class LockEventLogger {
    /**
     * The shared logger; getInstance replaces it when it is called with a different application
     * context.
     */
    private static LockEventLogger instance;

    private final Context context;

    private LockEventLogger(Context context) {
        this.context = context;
    }

    public static synchronized LockEventLogger getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The comparison is by identity, so calls from any activity of the same app reuse the one
        // logger.
        if (instance == null || instance.context != appContext) {
            instance = new LockEventLogger(appContext);
        }
        return instance;
    }

    public void handleExit(Activity activity, int reason, String enteredPwd, String appLabel) {
        int cameraId = frontCameraId();
        // Without a front camera (frontCameraId gives -1) or without the permission, nothing is
        // recorded, not even the details setting.
        if (cameraId < 0 || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        long time = System.currentTimeMillis();
        String fileName = time + ".jpeg";
        // For example, "1234", "Gallery" and reason 2 at time 1700000000000 give
        // "1234,Gallery,1700000000000,2", stored under the key "1700000000000.jpeg".
        String details = enteredPwd + "," + appLabel + "," + time + "," + reason;
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            // Camera takes no picture without a running preview, and an unattached SurfaceTexture
            // gives it a target that shows nothing.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // The JPEG arrives later in this callback, so the camera is released there and stays
            // open until the shot is done.
            camera.takePicture(null, null, (data, picturedCamera) -> {
                picturedCamera.release();
                savePhoto(data, fileName, details);
            });
        } catch (Exception e) {
            // If any step throws, the camera opened so far is released here instead of in the
            // callback.
            if (camera != null) {
                camera.release();
            }
            ErrorReporter.report(e);
        }
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop returns the lowest front-facing id, or -1 when there is none.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }

    private void savePhoto(byte[] jpeg, String fileName, String details) {
        File dir = new File(context.getFilesDir(), "Breakins");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(jpeg);
            // The setting is written only after the write returns without error, so the list gets
            // no entry for a photo that failed to save.
            AppPreferences.getInstance(context).setStringPref(fileName, details);
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
    }
}
