/*
 * Composes a single image and shows it in the inflated image view. The image is either a photo
 * with frame overlays drawn on top, or the overlays alone on a blank square canvas. Each overlay
 * is read from the extracted images folder in the app files directory, scaled relative to the
 * canvas width, and placed at fractional offsets. A separate check image marks selection, and a
 * helper can download a bitmap from a URL. Each composing call rewrites width, height and
 * img_width.
 */
package com.sellara.master.photoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellara.master.R;
import com.sellara.master.photoframe.model.FrameImageDTO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PhotoFrameImageView extends FrameLayout {
    private View rootView;
    private ImageView image_root;
    private ImageView image_check;
    private Context context;
    private int width;
    private int height;
    private int img_width;

    public PhotoFrameImageView(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly, so init can
        // look them up.
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_imageview,this);
        init();
    }

    private void init(){
        image_root = rootView.findViewById(R.id.img_root);
        image_check = rootView.findViewById(R.id.img_check);
    }

    public void setChecked(boolean state){
        image_check.setVisibility(state? View.VISIBLE:View.GONE);
    }

    /**
     * Overlay files that are missing are skipped. A photo or an overlay that fails to decode ends
     * the method before anything is shown.
     */
    public void setImageFrame(String imgUrl, ArrayList<FrameImageDTO> listFrames){
        if(TextUtils.isEmpty(imgUrl))return;
        if(listFrames == null)return;
        if(listFrames.size() < 1)return;
        File image = new File(imgUrl);
        if(!image.exists())
            return;
        Bitmap photoBitmap = BitmapFactory.decodeFile(imgUrl);
        if(null == photoBitmap)return;
        width = photoBitmap.getWidth();
        height = photoBitmap.getHeight();
        // A fresh mutable bitmap of the photo's size; the photo is drawn first so the overlays
        // land on top of it.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, photoBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(photoBitmap, 0, 0, null);
        String path = getContext().getFilesDir().toString() + "/" + PhotoFrameConst.FOLDER_EXTRACT_NAME+"/";
        for(FrameImageDTO dto :listFrames){
            String imgPath = path+dto.getName();
            File overlayFile = new File(imgPath);
            if(!overlayFile.exists()){
                continue;
            }
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
            if(null == imgBitmap)return;
            img_width = imgBitmap.getWidth();
            float scale = dto.getScale();
            // The ratio makes the overlay's width equal scale times the photo width: with a 1080
            // px photo, a 540 px overlay and scale 0.5, the ratio is 0.5*1080/540 = 1.0, so the
            // overlay stays 540 px wide.
            imgBitmap = scaleBitmap(imgBitmap,scale*width/img_width);
            // Positions are fractions of the canvas width; a position of 0.25 on a 1080 px photo
            // puts the left edge at 270 px.
            int left = (int) (width * dto.getWidth_position());
            int top = (int) (width * dto.getHeight_position());
            canvas.drawBitmap(imgBitmap,left,top,null);
        }

        image_root.setImageBitmap(newBitmap);

    }
    public void setNonRootImageFrame(ArrayList<FrameImageDTO> listFrames){
        if(listFrames == null)return;
        if(listFrames.size() < 1)return;
        // Without a photo, the canvas is a fixed 640 by 640 and starts fully transparent.
        width = 640;
        height = 640;
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        String path = getContext().getFilesDir().toString() + "/" + PhotoFrameConst.FOLDER_EXTRACT_NAME+"/";
        for(FrameImageDTO dto :listFrames){
            String imgPath = path+dto.getName();
            File image = new File(imgPath);
            // Unlike in setImageFrame, one missing overlay file ends the method, leaving the
            // previously shown image in place.
            if(!image.exists()){
                return;
            }
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
            if(null == imgBitmap)return;
            img_width = imgBitmap.getWidth();
            float scale = dto.getScale();
            // A scale of 1 on a 320 px overlay gives a ratio of 2, so the overlay fills the full
            // 640 px width.
            imgBitmap = scaleBitmap(imgBitmap,scale*width/img_width);
            int left = (int) (width * dto.getWidth_position());
            int top = (int) (width * dto.getHeight_position());
            canvas.drawBitmap(imgBitmap,left,top,null);
        }
        image_root.setImageBitmap(newBitmap);
    }

    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        // The true flag turns on filtering for smoother resizing.
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                origin.getHeight(), matrix, true);
    }

    /**
     * Any failure while connecting, reading or decoding is printed and yields null; both streams
     * are closed in finally whether or not decoding worked.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            in = connection.getInputStream();
            buf = new BufferedInputStream(in, 8 * 1024);
            bitmap = BitmapFactory.decodeStream(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if(buf != null){
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bitmap;
    }

}
