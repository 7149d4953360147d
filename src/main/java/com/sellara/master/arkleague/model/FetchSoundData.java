/*
 * Reads a bundled JSON asset into a string and parses such a string with Gson into a list of
 * SoundEntity objects. The output of loadJSONFromAsset can be passed straight to getSoundData.
 * Both methods print the exception and return null on failure.
 */
package com.sellara.master.arkleague.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FetchSoundData {

    public ArrayList<SoundEntity> getSoundData(String data) {
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SoundEntity items rather than untyped maps.
            Type listType = new TypeToken<List<SoundEntity>>() {
            }.getType();
            return new Gson().fromJson(data, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("temp_sound_data.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
}
