/*
 * Requests runtime permissions for an activity, first showing a rationale dialog when the system
 * advises it. The result arrives at the activity, not here.
 */
package com.quavatro.ingkee.sdkplugin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {

    /**
     * Gets the answer to requestPermissions; an Activity implements it through its own
     * onRequestPermissionsResult.
     */
    public interface PermissionCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Asks for the permissions. When the system says a reason should be given first, the rationale
     * is shown and the request follows its confirmation. The answer comes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String[] permissions) {
        // One permission needing a reason is enough to show the dialog for the whole set.
        boolean showRationale = false;
        for (String permission : permissions) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        // The dialog cannot be cancelled, so the request is sent only through its OK button; the
        // parameters are final because the click listener uses them.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .show();
    }
}
