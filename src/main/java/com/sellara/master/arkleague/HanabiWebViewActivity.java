/*
 * Plays a full-screen colour effect from a local HTML page in a WebView, with the screen forced to
 * full brightness while it is open. The first look comes from query parameters built from the
 * "SOUND_ITEM" extra. After that, each "ACTION_HANABI_UPDATE" broadcast carrying a new item calls
 * the page's fadeColor function with that item's values. The receiver is registered in onCreate
 * and unregistered in onDestroy, where brightness also goes back to the system setting. Opening
 * slides up and closing slides down.
 */
package com.sellara.master.arkleague;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sellara.master.BaseActivity;
import com.sellara.master.R;
import com.sellara.master.arkleague.model.SoundEntity;

import java.text.MessageFormat;

public class HanabiWebViewActivity extends BaseActivity {

    WebView webViewHanabi;
    ImageView btnClose;
    private SoundEntity soundEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hanabi_webview_activity);
        // Brightness is set on this window only, so it does not change the system setting.
        setBrightness(true);
        overridePendingTransition(R.anim.slide_in_up, R.anim.nothing);
        setupView();
        soundEntity = (SoundEntity) getIntent().getSerializableExtra("SOUND_ITEM");
        registerReceiver();
        loadWebView();
    }

    /**
     * A screenBrightness of 1F is full brightness, while -1F removes the override so the window
     * follows the user's preferred brightness again.
     */
    private void setBrightness(boolean enabled) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        if (enabled) {
            layout.screenBrightness = 1F;
        } else
            layout.screenBrightness = -1F;
        getWindow().setAttributes(layout);

    }

    private void loadWebView() {
        webViewHanabi.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewHanabi.evaluateJavascript("enable();", null);
        } else {
            webViewHanabi.loadUrl("javascript:enable();");
        }

        if (soundEntity != null) {
            // Uri.encode percent-escapes each value so characters like '#', '&' or spaces cannot
            // break the query; for example "#FF0000" becomes "%23FF0000".
            String url = "file:///android_asset/hanabi/index.html" +
                    "?color=" + Uri.encode(soundEntity.getColorCode()) +
                    "&text=" + Uri.encode(soundEntity.getMessageShowInColorScreen()) +
                    "&textColor=" + Uri.encode(soundEntity.getColorMessage()) +
                    "&fontSize=" + Uri.encode(soundEntity.getFontSizeMessage());

            webViewHanabi.loadUrl(url);
        } else {
            webViewHanabi.loadUrl("file:///android_asset/hanabi/index.html");
        }
    }

    private void updateJSWeb(String color, String duration, String message, String colorMessage, String fontSizeMessage) {
        // The pattern adds '#' before the colour and message colour, so those values are expected
        // without it; color "FF0000", duration "3", message "Hi", colorMessage "FFFFFF" and font
        // size "24" give javascript:fadeColor("#FF0000", "3","Hi","#FFFFFF","24");. A null
        // argument is formatted as the text "null".
        String finalFunc = MessageFormat.format("javascript:fadeColor(\"#{0}\", \"{1}\",\"{2}\",\"#{3}\",\"{4}\");",
                escapeJs(color), escapeJs(duration), escapeJs(message), escapeJs(colorMessage), escapeJs(fontSizeMessage));
        Log.d("finalFunc", finalFunc);
        webViewHanabi.loadUrl(finalFunc);
    }

    // Escapes a value placed inside a double-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a sound item are ignored, and the stored soundEntity is kept for
            // later updates.
            if (intent.getSerializableExtra("SOUND_ITEM") != null) {
                soundEntity = (SoundEntity) intent.getSerializableExtra("SOUND_ITEM");

                updateJSWeb(soundEntity.getColorCode(), soundEntity.getDuration(), soundEntity.getMessageShowInColorScreen(),
                        soundEntity.getColorMessage(), soundEntity.getFontSizeMessage());
            }
        }
    };

    IntentFilter intentFilter;
    /**
     * A new filter is built on every call and only this one action is accepted.
     */
    private void registerReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_HANABI_UPDATE");
        registerReceiver(mReceiver, intentFilter);
    }

    private void setupView() {
        webViewHanabi = findViewById(R.id.webViewHanabi);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide-down exit runs instead of the default transition,
        // matching the slide-up entry in onCreate.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the single registration in onCreate; calling
        // unregisterReceiver for a receiver that is not registered throws
        // IllegalArgumentException.
        setBrightness(false);
        unregisterReceiver(mReceiver);
    }
}
