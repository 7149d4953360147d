/*
 * Reads the language code of the current resource configuration's locale; isJapanese is true only
 * when that code is "ja".
 */
package com.sellara.master.modules.AppLanguage;

import android.content.Context;

/**
 * The app's language follows the device's.
 */
public class AppLanguage {

    public static boolean isJapanese(Context context) {
        return "ja".equals(getLanguageWithStringValue(context));
    }

    public static String getLanguageWithStringValue(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
