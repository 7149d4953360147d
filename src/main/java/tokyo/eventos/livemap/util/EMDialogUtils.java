/*
 * Shows a modal network error alert with Cancel and Retry buttons.
 */
package tokyo.eventos.livemap.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import tokyo.eventos.livemap.R;

public class EMDialogUtils {

    public static void showNetworkErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        // Both buttons use the same listener, which tells them apart by its which argument; the
        // dialog can't be dismissed without pressing one.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_network_error_title))
                .setMessage(context.getString(R.string.dialog_network_error_message))
                .setNegativeButton(context.getString(R.string.dialog_cancel_button), listener)
                .setPositiveButton(context.getString(R.string.dialog_retry_button), listener)
                .setCancelable(false);

        dialog.create().show();
    }
}
