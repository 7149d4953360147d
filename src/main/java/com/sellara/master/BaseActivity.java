package com.sellara.master;

import android.support.v7.app.AppCompatActivity;

import com.sellara.master.modules.BeaconService;

/**
 * Base of the app's screens: the one in front is BeaconService's top activity.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        BeaconService.setTopActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (BeaconService.getTopActivity() == this) {
            BeaconService.setTopActivity(null);
        }
        super.onDestroy();
    }
}
