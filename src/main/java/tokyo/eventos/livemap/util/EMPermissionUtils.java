/*
 * Checks runtime permissions and asks the user for fine location access. When Android reports that
 * an explanation is due, it shows an explanation dialog first. The answer arrives at the
 * activity's permission result callback under PERMISSIONS_REQUEST_FINE_LOCATION.
 */
package tokyo.eventos.livemap.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import tokyo.eventos.livemap.R;

public class EMPermissionUtils {

    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 100;

    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Before Android 6.0, permissions are granted at install time, so they count as held.
        return true;
    }

    public static void requestLocationPermission(final Activity activity) {
        // True after the user has denied the request before without choosing not to be asked
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            // If the user dismisses the dialog instead of pressing OK, the permission is not
            // requested.
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.dialog_location_permission_title));
            dialog.setMessage(activity.getString(R.string.dialog_location_permission_message));
            dialog.setPositiveButton(activity.getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
                }
            });
            dialog.create().show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

}
