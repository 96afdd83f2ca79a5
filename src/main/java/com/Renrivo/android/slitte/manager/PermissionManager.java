/*
 * Checks a permission group and calls back with true straight away when every member is granted.
 * Otherwise it requests the group and keeps the callback in a static SparseArray keyed by the
 * group's ordinal, which also serves as the request code. The activity's
 * onRequestPermissionsResult forwards here, and the callback is looked up, removed and called with
 * the answer.
 */
package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Asks for a group of Android permissions and calls back with the answer.
 */
public class PermissionManager {
    public enum PERMISSIONS {
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        CAMERA(Manifest.permission.CAMERA);

        private final String[] permissions;

        PERMISSIONS(String... permissions) {
            this.permissions = permissions;
        }
    }

    /**
     * Holds one pending callback per group; a second request for the same group before the answer
     * replaces the first.
     */
    private static final SparseArray<IValueCallback<Boolean>> pending = new SparseArray<>();

    /**
     * Calls back with true at once when the group is granted, else asks the user and calls back
     * with the answer from onRequestPermissionsResult.
     */
    public static void checkPermission(Activity activity, PERMISSIONS permission, IValueCallback<Boolean> callback) {
        boolean granted = true;
        // The checks are ANDed, so LOCATION needs both the fine and the coarse permission.
        for (String p : permission.permissions) {
            granted &= ActivityCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.callback(true);
            return;
        }
        pending.put(permission.ordinal(), callback);
        ActivityCompat.requestPermissions(activity, permission.permissions, permission.ordinal());
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        IValueCallback<Boolean> callback = pending.get(requestCode);
        // Results for request codes that are not pending are ignored.
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty result array, as for an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.callback(granted);
    }
}
