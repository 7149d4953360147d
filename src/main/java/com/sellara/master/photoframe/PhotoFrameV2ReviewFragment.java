/*
 * Shows a captured photo with the frame chosen on the camera screen, and lets the user save that
 * composite and share it. The photo path and the frame index arrive as arguments from newInstance.
 * The index selects both the overlay images and the share message from
 * PhotoFrameActivity.getFrames(). Saving snapshots the composed view on the UI thread, writes it
 * as a PNG on a worker thread, and reports back through the handler, which builds a ShareDialog on
 * success. The dialog calls resultMessage, which shares the file that saveBitmap named; recapture
 * returns to the camera fragment through the back stack.
 */
package com.sellara.master.photoframe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sellara.master.R;
import com.sellara.master.ShareDetailUtils;
import com.sellara.master.ShareDialog;
import com.sellara.master.modules.AppLanguage.AppLanguage;
import com.sellara.master.photoframe.model.FrameDTO;
import com.sellara.master.photoframe.model.FrameImageDTO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoFrameV2ReviewFragment extends Fragment implements ShareDialog.ShareLisenter {

    public static final String TAG = PhotoFrameV2ReviewFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_POS = "PARAM_POS";

    private String img_url;
    private int entryFramePos = 0;
    List<FrameDTO> frames;

    PhotoFrameActivity activity;
    View rootView;
    PhotoFrameImageView imgView;
    ImageView btn_Close;
    ImageButton btn_ReCapture;
    ImageButton btn_SaveNShare;
    private ArrayList<ArrayList<FrameImageDTO>> frameImages;
    /**
     * Base name of the last saved PNG under EventImage, empty until the first save. saveBitmap
     * replaces it with a new timestamp on each save, and resultMessage builds the share path from
     * it.
     */
    private String img_name = "";
    ShareDialog shareDialog;
    ProgressDialog progressDialog;
    /**
     * A new worker thread is created for each tap on save.
     */
    Thread thread;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. Message 1
     * or 2 from the save thread therefore does its UI work on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The share dialog is built only after the file has been written, so a share
                    // choice refers to the image just saved.
                    progressDialog.dismiss();
                    progressDialog.cancel();
                    shareDialog = new ShareDialog(activity, frameMessage());
                    shareDialog.setOnMessageLisenter(PhotoFrameV2ReviewFragment.this);
                    break;
                case 2:
                    // Message 2 means the save failed: only the progress dialog closes.
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * The path and frame index are stored as arguments rather than fields, so they survive
     * recreation of the fragment; onCreate reads them back.
     */
    public static PhotoFrameV2ReviewFragment newInstance(String img_url, int pos) {
        PhotoFrameV2ReviewFragment fragment = new PhotoFrameV2ReviewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, img_url);
        args.putInt(PARAM_POS, pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, img_url stays null and entryFramePos stays 0.
        if (getArguments() != null) {
            img_url = getArguments().getString(PARAM_URL);
            entryFramePos = getArguments().getInt(PARAM_POS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photoframe_v2_review, container, false);
        // The context of the inflated view is taken to be the hosting PhotoFrameActivity; this
        // cast needs that host.
        activity = (PhotoFrameActivity) rootView.getContext();
        imgView = rootView.findViewById(R.id.imgView);
        btn_Close = rootView.findViewById(R.id.btn_Close);
        btn_ReCapture = rootView.findViewById(R.id.btn_ReCapture);
        btn_SaveNShare = rootView.findViewById(R.id.btn_SaveNShare);
        // The list is built the same way as on the camera screen, so entryFramePos indexes the
        // same frame.
        frameImages = new ArrayList<>();
        if(PhotoFrameActivity.getFrames() != null) {
            for(FrameDTO frame : PhotoFrameActivity.getFrames()) {
                frameImages.add(frame.getImages());
            }
        }
        // entryFramePos comes from the camera screen's recycler position. With no frame there, as
        // when the frame list is empty, no frame is selected.
        ArrayList<FrameImageDTO> selectedItem = entryFramePos < frameImages.size() ? frameImages.get(entryFramePos) : null;
        // frames and frameImages both come from getFrames(), so one index selects both the frame
        // images and the share message.
        frames = PhotoFrameActivity.getFrames();
        imgView.setImageFrame(img_url, selectedItem);
        initControls();

        return rootView;
    }

    @Override
    public void resultMessage(int position) {
        // Positions 1, 2 and 3 from the ShareDialog pick Twitter, Facebook and Instagram. Each
        // passes the frame message and the path of the PNG that saveBitmap wrote, in the form
        // external storage/EventImage/<timestamp>.png.
        progressDialog.show();
        switch (position) {
            case 1:
                ShareDetailUtils.shareTwitter(activity, frameMessage(), "", "", "",  Environment.getExternalStorageDirectory() +  "/EventImage/" + img_name + ".png");
                progressDialog.dismiss();
                break;
            case 2:
                ShareDetailUtils.shareFaceBook(activity, frameMessage(), "", "", "", Environment.getExternalStorageDirectory() +  "/EventImage/" + img_name + ".png");
                progressDialog.dismiss();
                break;
            case 3:
                ShareDetailUtils.shareInstgram(activity, frameMessage(), "", "", "", Environment.getExternalStorageDirectory() +  "/EventImage/" + img_name + ".png");
                progressDialog.dismiss();
                break;
        }
    }

    // The selected frame's share message, or "" when the capture came with no frame.
    private String frameMessage() {
        return frames != null && entryFramePos < frames.size() ? frames.get(entryFramePos).getMessage() : "";
    }

    private void initControls(){
        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        btn_ReCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog();
            }
        });

        btn_SaveNShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new progress dialog is made on each tap, and the handler and resultMessage act
                // on whichever one is current.
                progressDialog = new ProgressDialog(activity);
                progressDialog.show();
                // The drawing cache captures the view as rendered, frame included. It is built
                // and switched off here on the UI thread; the save thread gets a copy, or null when
                // the view is empty, as it is with no frame.
                imgView.setDrawingCacheEnabled(true);
                Bitmap cache = imgView.getDrawingCache();
                final Bitmap capture = cache == null ? null : Bitmap.createBitmap(cache);
                imgView.setDrawingCacheEnabled(false);
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmap(capture);
                        thread.interrupt();
                    }
                });
                thread.start();
            }
        });
    }

    private void saveBitmap(Bitmap bp) {
        String dirPath = "EventImage";
        // With no capture or no mounted storage, nothing is written and message 2 is sent instead
        // of 1.
        if (bp == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            handler.sendEmptyMessage(2);
            return;
        }
        // If the directory cannot be created, opening the stream below throws
        // FileNotFoundException, which sends message 2.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + dirPath + "/");
        if (!f.exists()) {
            f.mkdirs();
        }
        // The previous save from this screen is deleted first, so repeated saves leave only the
        // newest file.
        if (!img_name.equals("")) {
            File image = new File(f.getAbsolutePath() + "/", img_name + ".png");
            if (image.exists()) {
                image.delete();
            }
        }
        // Millisecond timestamp names keep files from different saves apart; the exists check
        // below removes any leftover file with the same name.
        img_name = "" + System.currentTimeMillis();
        File image = new File(f.getAbsolutePath() + "/", img_name + ".png");
        if (image.exists()) {
            image.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(image);
            // PNG is lossless, so a quality argument of 0 does not reduce the image.
            bp.compress(Bitmap.CompressFormat.PNG, 0, out);
            out.flush();
            out.close();
            // The media scanner broadcast makes the new file visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(image);
            intent.setData(uri);
            activity.sendBroadcast(intent);
            // This message is sent only after a successful write. If an exception occurs, no share
            // dialog appears and message 2 closes the progress dialog.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(2);
        } catch (IOException ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }

    private void showCameraDialog() {
        String message = null;
        String yes = null;
        String no = null;
        // Japanese strings are used only when the app language is "ja"; every other value falls
        // back to English.
        if (AppLanguage.getLanguageWithStringValue(activity).equals("ja")) {
            message = getResources().getString(R.string.image_camera_dialog_jp);
            yes = getResources().getString(R.string.image_camera_dialog_yes_jp);
            no = getResources().getString(R.string.image_camera_dialog_no_jp);
        } else {
            message = getResources().getString(R.string.image_camera_dialog_en);
            yes = getResources().getString(R.string.image_camera_dialog_yes_en);
            no = getResources().getString(R.string.image_camera_dialog_no_en);
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Going back pops the review transaction that the camera fragment added,
                        // which returns to the live preview.
                        activity.onBackPressed();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
