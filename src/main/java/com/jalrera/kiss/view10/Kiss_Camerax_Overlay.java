/*
 * Shows a live back-camera preview with CameraX and, on a tap of the floating button, saves a
 * photo as a timestamped JPEG, then opens Kiss_Camera_Comment_overlay with that file's path.
 * onCreate either asks for the camera permission or calls SetupCamera. A granted result relaunches
 * the activity so that onCreate runs again with access. SetupCamera resolves the camera provider
 * asynchronously on the main thread and binds the preview and the imageCapture use case to this
 * activity's lifecycle. onResume attaches the capture listener, which does nothing until
 * imageCapture has been assigned.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

// Camera activity using CameraX with a PreviewView for the preview
public class Kiss_Camerax_Overlay extends AppCompatActivity {

    private String TAG = "Kiss_CameraX_Overlay";

    /**
     * The view that starts a capture; its click listener is attached in onResume, not onCreate.
     */
    protected View fab;

    private byte [] picture_data;
    /**
     * Holds the target of the latest capture and is overwritten on every tap.
     */
    private File picture_file;

    private List<String> focusModes;

    /**
     * Passed to getOutputMediaFile to choose the "IMG_"/".jpg" or "VID_"/".mp4" name; any other
     * value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private ImageView camera_overlay;

    private FloatingActionButton fab_button;
    private ToggleButton swap_button;

    private AsyncTask async_surface_create;

    private Camera mCamera;

    /**
     * Completes on its own after SetupCamera; imageCapture and cameraProvider stay null until its
     * listener runs.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    protected ImageCapture imageCapture;
    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;

    private View clear_button;
    private ImageButton help_button;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /** Check if this device has a camera */
    private boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA reports a camera facing away from the screen, which matches the back lens
        // requested in SetupCamera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Before Android M, permissions are granted at install, so the check only matters on M and
     * later.
     */
    private boolean hasPermission(String permission) {
        Log.i(TAG,"hasPermission check");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // 200 must match REQUEST_CODE_CAMERA in onCreate.
        if (requestCode ==  200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Finishing and starting the same intent relaunches the screen, so onCreate now
                // sees the permission and calls SetupCamera.
                finish();
                startActivity(getIntent());
            } else {
                Toast.makeText(this, "Please allow the app to use the camera for the " +
                        "automatic reading feature", Toast.LENGTH_LONG).show();
                // Denied or cancelled (empty grantResults): the screen closes after the message.
                finish();
            }
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiss_camerax_overlay);

        fab = findViewById(R.id.fab);
        clear_button = findViewById(R.id.button_clear);
        clear_button.setVisibility(View.GONE);
        previewView = findViewById(R.id.camera);

        // Without permission nothing is bound here; the result callback relaunches the activity.
        // Before M hasPermission returns true, so the version check only guards the API call.
        if (!hasPermission(android.Manifest.permission.CAMERA)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {android.Manifest.permission.CAMERA};
                final int REQUEST_CODE_CAMERA = 200;
                Log.i(TAG, "Requesting permission with permission code:" + REQUEST_CODE_CAMERA);
                requestPermissions(PERMISSIONS, REQUEST_CODE_CAMERA);
            }
        } else {
            SetupCamera();
        }
    }

    private void SetupCamera() {
        {

            // The detectors are built only on this path, so they stay null while permission is
            // still pending.
            gestureDetector = new GestureDetector(this, new CaptureGestureListener());
            scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

            cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            // The main executor passed below runs this listener on the UI thread, the same thread
            // that reads imageCapture in the click handler.
            cameraProviderFuture.addListener(() -> {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    imageCapture = new ImageCapture.Builder().build();
                    Preview preview = new Preview.Builder().build();
                    CameraSelector cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());

                    // Binding to the lifecycle lets CameraX open the camera when the activity
                    // starts and close it when it stops, so onPause releases nothing itself.
                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);

                } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                    // No camera to bind (none at all, or no back camera): the screen stays up
                    // without a preview, as onResume leaves it without a capture listener.
                    Log.e(TAG, "CameraX not set up: " + e);
                }
            }, ContextCompat.getMainExecutor(this));


    }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no camera or no permission, no listener is attached and the button does nothing.
        if (!checkCameraHardware(this)) {
            return;
        }

        if (!hasPermission(android.Manifest.permission.CAMERA)) {
            return;
        }

        // Add a listener to the Take Picture button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until the camera provider is ready there is nothing to capture with.
                if (imageCapture == null) {
                    return;
                }

                // Each tap asks for a fresh name; see getOutputMediaFile for the case where that
                // fails and null comes back.
                picture_file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                // Each capture's callback keeps its own file, even if another tap follows.
                final File saved_file = picture_file;


                if (picture_file == null) {
                    Toast.makeText(Kiss_Camerax_Overlay.this, "Error creating media file, check storage permissions", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Error creating media file, check storage permissions");
                    return;
                }

                // CameraX writes the JPEG directly to this file, so no byte buffer is kept in the
                // activity.
                ImageCapture.OutputFileOptions outputFileOptions =
                        new ImageCapture.OutputFileOptions.Builder(picture_file)
                                .build();


                // Both callbacks run on the main executor, so they can show a Toast or start an
                // activity directly.
                imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(Kiss_Camerax_Overlay.this),
                        new ImageCapture.OnImageSavedCallback() {
                            @Override
                            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {

                                Intent myintent;

                                myintent = new Intent(getApplicationContext(), Kiss_Camera_Comment_overlay.class);
                                // The next screen receives only the path as the "file_path" extra
                                // and reads the image from disk.
                                myintent.putExtra("file_path", saved_file.getPath());
                                startActivity(myintent);
                            }

                            @Override
                            public void onError(@NonNull ImageCaptureException error) {
                                // On failure the user stays on the camera screen and can tap
                                // again.
                                Toast.makeText(Kiss_Camerax_Overlay.this, "Image saving error", Toast.LENGTH_SHORT).show();
                                Log.e(TAG, error.toString());
                            }
                        });



            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Create a File for saving an image or video
     */
    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {

        File outputMediaFile;

        // An app-specific folder under the external Pictures directory, created on first use.
        File mediaStorageDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "eNanoHealth");

        if (!mediaStorageDir.exists())  {
            // If the folder cannot be created the caller gets null and shows the storage error
            // Toast.
            if (!mediaStorageDir.mkdirs()){
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }

        // Local time to the second, giving names shaped like IMG_yyyyMMdd_HHmmss.jpg.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (type == MEDIA_TYPE_IMAGE) {
            outputMediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            outputMediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return outputMediaFile;
    }


    /**
     * Returning true from onDown is what lets GestureDetector keep reporting the rest of a
     * gesture, including the single-tap confirmation.
     */
    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent paramMotionEvent) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log.i(TAG, "onsingletap is called");
            // onTap may consume the event, preventing other gesture code from running.
            return onTap(event.getRawX(), event.getRawY()) || super.onSingleTapConfirmed(event);
        }

    }

    /**
     * onScaleBegin accepts a pinch; because onScale returns false, the detector keeps accumulating
     * the scale from the last handled event.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        }
    }



    // camera overlay gui code
    private boolean onTap(final float rawX, final float rawY) {



        return true;
    }


}
