/*
 * Builds one ACTION_SEND intent with the message as text and the image file as a stream, and aims
 * it at the package named by each public method. When no activity in that package handles the
 * intent, it falls back to a system chooser that is not limited to that package.
 */
package com.sellara.master;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends an image with a message to a sharing app; when that app is not installed, the system's
 * chooser offers the others.
 */
public class ShareDetailUtils {
    public static final String PACKAGE_TWITTER = "com.twitter.android";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";

    public static void shareTwitter(Activity activity, String message, String title, String link, String tags, String imagePath) {
        share(activity, PACKAGE_TWITTER, message, imagePath);
    }

    public static void shareFaceBook(Activity activity, String message, String title, String link, String tags, String imagePath) {
        share(activity, PACKAGE_FACEBOOK, message, imagePath);
    }

    public static void shareInstgram(Activity activity, String message, String title, String link, String tags, String imagePath) {
        share(activity, PACKAGE_INSTAGRAM, message, imagePath);
    }

    private static void share(Activity activity, String packageName, String message, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.setPackage(packageName);
        // resolveActivity returns null when no activity in the chosen package accepts this intent,
        // for example when the app is not installed. The package is then cleared so that the
        // chooser lists every app that takes an image share.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
            // With a null title the chooser shows the system's default title.
            intent = Intent.createChooser(intent, null);
        }
        activity.startActivity(intent);
    }
}
