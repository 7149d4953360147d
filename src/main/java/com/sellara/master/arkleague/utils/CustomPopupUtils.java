/*
 * Shows a custom dialog with a title, message and up to two buttons, with all of the work done in
 * the constructor, which builds and shows the dialog at once. The nested Builder only gathers
 * values and passes them on in show(). The context must be an Activity because its window is read
 * for screen size. Cancel only dismisses the dialog; confirm hands the dialog to the listener and
 * leaves dismissal to it.
 */
package com.sellara.master.arkleague.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellara.master.R;

public class CustomPopupUtils {
    private Dialog mDialog;

    public interface OnDialogClickListener {
        void onAction(Dialog dialog);
    }

    public CustomPopupUtils(final Context mContext, String title, String content, String labelCancel, String labelConfirm,
                            final OnDialogClickListener clickListener) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDialog = new Dialog(mContext, R.style.CustomDialog);
        mDialog.setContentView(R.layout.dialog_custom_arkleague);
        TextView txtTitle = mDialog.findViewById(R.id.txt_custom_dialog_title);
        txtTitle.setText(title);
        TextView txtContent = mDialog.findViewById(R.id.txt_custom_dialog_content);
        txtContent.setText(content);
        Button btnCancel = mDialog.findViewById(R.id.btn_action_cancel);
        Button btnConfirm = mDialog.findViewById(R.id.btn_action_confirm);
        RelativeLayout relativeLayout = mDialog.findViewById(R.id.relative_custom_dialog_content);
        RelativeLayout.LayoutParams paramsRelativeContent = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Example: on a 1080 by 1920 screen the margins are 288 pixels top and bottom and 10 left
        // and right, so the content fills about 70% of the height.
        int verticalMargin = (int) (metrics.heightPixels * 0.15);
        int horizontalMargin = (int) (metrics.widthPixels * 0.01);
        paramsRelativeContent.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        // A null label hides its button, so passing no cancel label gives a confirm-only dialog.
        if (labelCancel != null) {
            btnCancel.setText(labelCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        if (labelConfirm != null) {
            btnConfirm.setText(labelConfirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is not dismissed here, so the listener must dismiss it if it
                    // should close.
                    clickListener.onAction(mDialog);
                }
            });
        } else {
            btnConfirm.setVisibility(View.GONE);
        }
        mDialog.show();
    }

    public static class Builder {
        private String mTitle;
        private String mContent;
        private String labelCancel;
        private String labelConfirm;
        private OnDialogClickListener dialogClickListener;
        private Context context;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        /**
         * Sets the same field as setTitle, so whichever is called last wins.
         */
        public Builder setmTitle(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        public Builder setmContent(String mContent) {
            this.mContent = mContent;
            return this;
        }

        public Builder setLabelCancel(String labelCancel) {
            this.labelCancel = labelCancel;
            return this;
        }

        public Builder setLabelConfirm(String labelConfirm) {
            this.labelConfirm = labelConfirm;
            return this;
        }

        public Builder setDialogClickListener(OnDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        /**
         * Builds a new dialog and shows it on each call; a confirm label set without a listener
         * leaves nothing to run when confirm is tapped.
         */
        public CustomPopupUtils show() {
            return new CustomPopupUtils(context, this.mTitle, this.mContent, this.labelCancel, this.labelConfirm, this.dialogClickListener);
        }
    }
}
