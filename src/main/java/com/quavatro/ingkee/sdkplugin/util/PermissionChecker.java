/*
 * Checks whether the app holds the permissions it needs, using the application context so no
 * activity is required.
 */
package com.quavatro.ingkee.sdkplugin.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.quavatro.ingkee.sdkplugin.InKeApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    /**
     * Storage for the plugin files and phone state.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * @return true when the app holds every permission in PERMISSIONS
     */
    public static boolean isGranted() {
        // The app counts as granted only when the denied list comes back empty.
        return getDeniedPermissions(InKeApplication.appContext, PERMISSIONS).length == 0;
    }

    /**
     * @return those of permissions that the app does not hold yet
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Denied permissions keep the order of the input array; an empty input gives an empty
        // result.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Any state other than PERMISSION_GRANTED counts as denied.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }
}
