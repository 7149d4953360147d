/*
 * The constructor builds and shows a list dialog of the three share targets. A tap dismisses the
 * dialog and reports the 1-based position to the listener, which is set after construction through
 * setOnMessageLisenter.
 */
package com.sellara.master;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Asks where to share: 1 Twitter, 2 Facebook, 3 Instagram. The constructor shows it.
 */
public class ShareDialog {
    public static final String[] SHARE_TARGETS = {"Twitter", "Facebook", "Instagram"};

    public interface ShareLisenter {
        void resultMessage(int position);
    }

    /**
     * If a tap comes before setOnMessageLisenter is called, it only dismisses the dialog.
     */
    private ShareLisenter lisenter;
    private AlertDialog dialog;

    public ShareDialog(Activity activity, String message) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(message)
                .setItems(SHARE_TARGETS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if (lisenter != null) {
                            // which is 0-based, so adding one gives 1 for the first target and 3
                            // for the last.
                            lisenter.resultMessage(which + 1);
                        }
                    }
                })
                .show();
    }

    public void setOnMessageLisenter(ShareLisenter lisenter) {
        this.lisenter = lisenter;
    }
}
