/*
 * Hosts the photo frame screen. It reads the requested version from the launching intent, loads
 * that version's stored frame list, and then shows the matching fragment on first creation. The
 * list comes from a JSON bundle saved under a version-specific key and is narrowed to the Japanese
 * or English entries by the app language. The list is kept in a static field, so the getter
 * returns whatever the last loading instance stored.
 */
package com.sellara.master.photoframe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellara.master.R;
import com.sellara.master.modules.AppLanguage.AppLanguage;
import com.sellara.master.photoframe.model.FrameBundleDTO;
import com.sellara.master.photoframe.model.FrameDTO;
import com.sellara.master.util.SPUtils;
import com.google.gson.Gson;

import java.util.List;

public class PhotoFrameActivity extends AppCompatActivity{
    public final static String TAG = PhotoFrameActivity.class.getSimpleName();
    int version;
    private static List<FrameDTO> frames;
    public static List<FrameDTO> getFrames(){
        return frames;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoframe);

        // Must be set before fetchFrames, which builds its storage key from it, such as "frame2"
        // for version 2; a missing extra falls back to the old version.
        version = getIntent().getIntExtra("version",PhotoFrameConst.VERSION_OLD);
        fetchFrames();
        // On recreation the fragment manager restores the fragment already shown, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null){
            // Any version other than the old one uses the new fragment
            if (version == PhotoFrameConst.VERSION_OLD) {
                replaceFragment(PhotoFrameV1Fragment.newInstance(), PhotoFrameV1Fragment.TAG);
            } else {
                replaceFragment(PhotoFrameV2Fragment.newInstance(), PhotoFrameV2Fragment.TAG);
            }
        }
    }

    private void fetchFrames(){
        String key = "frame"+version;
        String json = "" + SPUtils.get(PhotoFrameActivity.this,key,"");
        // With no stored bundle, or a null parse result, frames keeps its previous value.
        if(!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            FrameBundleDTO frameBundleDTO = gson.fromJson(json, FrameBundleDTO.class);
            if(frameBundleDTO != null){
                // Only the exact value "ja" selects the Japanese list; any other language gets the
                // English one.
                if(AppLanguage.getLanguageWithStringValue(PhotoFrameActivity.this).equals("ja")){
                    frames = frameBundleDTO.getJa();
                }else {
                    frames = frameBundleDTO.getEn();
                }
            }
        }
    }

    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // returning to an earlier fragment.
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
