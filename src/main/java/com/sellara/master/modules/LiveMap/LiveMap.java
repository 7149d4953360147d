/*
 * Recognizes live-map requests, either by a "livemap" URI host or by a HOME_URL/livemap/ path
 * prefix, and turns the path form into a Bundle. directBundleWithRequest expects a URL that passed
 * isLiveMapDirectRequest.
 */
package com.sellara.master.modules.LiveMap;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sellara.master.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LiveMap {
    final static private String TAG = LiveMap.class.getSimpleName();

    //呼ばれたリクエストがこのクラスが担当するリクエストかどうかを調べる
    static public boolean isLiveMapRequest(String url){
        Uri parseSource = Uri.parse(url);

        // Comparing from the literal yields false when the URL has no host and getHost returns
        // null.
        if("livemap".equals(parseSource.getHost())){
            // 含まれるならtrue
            return true;
        }
        return false;
    }

    static public boolean isLiveMapDirectRequest(String url){
        if(url.startsWith(String.format("%s/livemap/", Constants.HOME_URL()))){
            // 含まれるならtrue
            return true;
        }
        return false;
    }

    // url から bundle を作成
    static public Bundle directBundleWithRequest(String rqUrl){
        Bundle bundle = new Bundle();
        // パスパラメータを解析
        String orgContent = rqUrl.replace(String.format("%s/livemap/", Constants.HOME_URL()),"");
        String[] params = orgContent.split("/");
        // パラメータを bundle に詰め込む
        int cnt = 0;


        for(String param : params) {
            Log.d(TAG,"path: "+ param);


            try {
                // Decoding after the split keeps an encoded slash inside its segment; on failure
                // the raw segment is kept.
                param = URLDecoder.decode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // 位置(緯度,経度)・名前・ブース・タグ・URL の順
            if(cnt==0) {
                String[] latlngStr = param.split(",");
                // "35.6,139.7" gives latitude "35.6" and longitude "139.7"; any other comma count
                // leaves both unset.
                if(2 == latlngStr.length){
                    bundle.putString("latitude", latlngStr[0]);
                    bundle.putString("longitude", latlngStr[1]);
                }
            }
            else if(cnt==1) {
                bundle.putString("name", param);
            }
            else if(cnt==2) {
                bundle.putString("booth", param);
            }
            else if(cnt==3) {
                bundle.putString("tag", param);
            }
            else if(cnt==4) {
                bundle.putString("url", param);
            }

            // Segments after the fifth are counted but not stored.
            cnt++;
        }
        return bundle;
    }


}
