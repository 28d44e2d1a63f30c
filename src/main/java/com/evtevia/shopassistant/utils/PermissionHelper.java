package com.evtevia.shopassistant.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    public static final int REQUEST_CAMERA = 0x301;

    /**
     * Asks for the camera permission when it is not granted yet. With no activity there is no one
     * to ask through; the picker then asks for itself.
     */
    public static void requestCamera(Activity activity) {
        // Nothing is asked when the permission is already granted.
        if (activity == null || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The answer arrives in the activity's onRequestPermissionsResult with request code
        // REQUEST_CAMERA.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
}
