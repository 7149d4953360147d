/*
 * Shows a live camera preview under a selectable frame overlay, lets the user capture a photo, and
 * passes the saved path and the chosen frame index to the review screen. A CameraProcessor owns
 * the camera. The fragment drives it from the lifecycle (surface created, resume, stop, destroy
 * view) and keeps its camera id, flash mode and image parameters across recreation. Frame image
 * lists are copied from PhotoFrameActivity.getFrames(), so a recycler position maps straight to a
 * frame. A capture stores its path in photoURL, and a storage permission check, possibly resolved
 * in onRequestPermissionsResult, then leads to openReviewScreen, which uses that path and clears
 * it.
 */
package com.sellara.master.photoframe;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellara.master.R;
import com.sellara.master.Support.ObjectCallHandler;
import com.sellara.master.photoframe.model.FrameDTO;
import com.sellara.master.photoframe.model.FrameImageDTO;

import java.util.ArrayList;

public class PhotoFrameV2Fragment extends Fragment {

    public static final String TAG = PhotoFrameV2Fragment.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so the CameraProcessor
     * is rebuilt with the same camera, flash mode and image parameters.
     */
    public static final String SAVED_CAMERA_ID      = "SAVED_CAMERA_ID";
    public static final String SAVED_CAMERA_FLASH   = "SAVED_CAMERA_FLASH";
    public static final String SAVED_IMAGE_INFO     = "SAVED_IMAGE_INFO";

    /**
     * Set in onAttach only when the host is a PhotoFrameActivity; onCreate passes it to the
     * CameraProcessor, and the capture and close handlers use it.
     */
    PhotoFrameActivity activity;
    private View rootView;
    private PhotoFrameSurfacePreview surfaceView;
    private View btn_Close;
    private View btn_Capture;
    private View btn_ChangeCamera;
    private PhotoFrameImageView img_Frame;
    private RecyclerView imageRecycler;

    /**
     * One image list per frame, in the same order as PhotoFrameActivity.getFrames(), so an adapter
     * position is also a frame index.
     */
    private ArrayList<ArrayList<FrameImageDTO>> frameImages;
    private FrameAdapter adapter;
    CameraProcessor processor;
    /**
     * Path from the last capture, set by the takePicture callback and cleared by openReviewScreen
     * once the review screen is opened.
     */
    String photoURL;
    /**
     * Request code that ties requestPermissions in the capture handler to the matching branch of
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_SAVE_PIC = 2;
    /**
     * Index of the frame shown over the preview. It starts at 0 to match the first frame that
     * initRecycler shows, and it is passed to the review screen.
     */
    private int entryFramePos = 0;

    public static PhotoFrameV2Fragment newInstance() {
        return new PhotoFrameV2Fragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof PhotoFrameActivity)
            activity = (PhotoFrameActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation, so the processor starts with its own defaults;
        // otherwise the values saved by onSaveInstanceState restore the camera, flash and image
        // parameters.
        if (savedInstanceState == null) {
            processor = new CameraProcessor(activity);
        } else {
            int cameraID = savedInstanceState.getInt(SAVED_CAMERA_ID);
            String cameraFlash = savedInstanceState.getString(SAVED_CAMERA_FLASH);
            ImageParameters imageParameters = savedInstanceState.getParcelable(SAVED_IMAGE_INFO);
            processor = new CameraProcessor(activity, cameraID, cameraFlash, imageParameters);
        }
        frameImages = new ArrayList<>();
        // With no frames the list stays empty, which leaves the recycler empty and the overlay
        // unset.
        if(PhotoFrameActivity.getFrames() != null) {
            for (FrameDTO frame : PhotoFrameActivity.getFrames()) {
                frameImages.add(frame.getImages());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photoframe_v2, container, false);

        surfaceView = rootView.findViewById(R.id.surfaceView);
        btn_Close = rootView.findViewById(R.id.btn_Close);
        btn_Capture = rootView.findViewById(R.id.btn_Capture);
        btn_ChangeCamera = rootView.findViewById(R.id.btn_ChangeCamera);
        img_Frame = rootView.findViewById(R.id.img_Frame);
        imageRecycler = rootView.findViewById(R.id.imageRecycler);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        // The camera can only be bound once the surface exists, so the processor receives the view
        // in surfaceCreated rather than here.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                processor.set(surfaceView);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
        initControls();
        initRecycler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_CAMERA_ID, processor.mCameraID);
        outState.putString(SAVED_CAMERA_FLASH, processor.mFlashMode);
        outState.putParcelable(SAVED_IMAGE_INFO, processor.mImageParameters);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // The preview starts on every resume and stops in onStop; the camera itself is released
        // only when the view is destroyed.
        processor.startCameraPreview();
        super.onResume();
    }

    @Override
    public void onStop() {
        processor.stopCameraPreview();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        processor.release();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are dropped before any request code is examined.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 1:
                data.getData();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SAVE_PIC:
                // An empty grantResults array, which occurs when the request is interrupted, is
                // treated like a denial. On a grant, openReviewScreen uses the photoURL kept from
                // the capture that asked for permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openReviewScreen();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initControls(){
        btn_ChangeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processor.changeCamera();
            }
        });

        btn_Capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                processor.takePicture(new ObjectCallHandler<String>() {
                        @Override
                        public void onCall(String path) {
                            photoURL = path;
                            // Before Android 6.0 storage permissions are granted at install, so
                            // the review screen opens directly. From 6.0, either read or write
                            // access is enough; if neither is held, both are requested and the
                            // flow resumes in onRequestPermissionsResult under
                            // MY_PERMISSIONS_REQUEST_SAVE_PIC.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int hasReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                                int hasWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (hasReadPermission == PackageManager.PERMISSION_GRANTED || hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                                    openReviewScreen();
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_SAVE_PIC);
                                }
                            } else {
                                openReviewScreen();
                            }
                        }
                    }
                );
            }
        });

        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    private void initRecycler(){
        adapter = new FrameAdapter(frameImages);
        imageRecycler.setAdapter(adapter);
        // Frames scroll horizontally. Change animations are turned off, so a changed item redraws
        // in place without the default cross-fade.
        imageRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) imageRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // The first frame is shown by default, matching the initial entryFramePos of 0; with no
        // frames the overlay is left unset.
        if(!frameImages.isEmpty() && frameImages != null){
            img_Frame.setNonRootImageFrame(frameImages.get(0)); //to set first images default on load
        }
        adapter.setOnMenuListener(new FrameAdapter.RecycleImgListener() {
            @Override
            public void RecycleClick(int position) {
                // The tapped position is kept so that a later capture opens the review screen with
                // the same frame.
                entryFramePos = position;
                img_Frame.setNonRootImageFrame(frameImages.get(position));
            }
        });

    }

    private void openReviewScreen(){
        // Nothing happens until a capture has supplied a path.
        if(TextUtils.isEmpty(photoURL)) return;
        PhotoFrameV2ReviewFragment fragment = PhotoFrameV2ReviewFragment.newInstance(photoURL, entryFramePos);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Replacing the camera fragment and adding the transaction to the back stack lets the back
        // button, or the review screen's recapture dialog via onBackPressed, return to this
        // fragment.
        fragmentTransaction.replace(R.id.fragment_container, fragment, PhotoFrameV2ReviewFragment.TAG);
        fragmentTransaction.addToBackStack(PhotoFrameV2ReviewFragment.TAG);
        fragmentTransaction.commit();
        // Clearing the path means a second call, such as another permission result, cannot open a
        // duplicate review screen until a new photo is taken.
        photoURL = null;
    }
}
