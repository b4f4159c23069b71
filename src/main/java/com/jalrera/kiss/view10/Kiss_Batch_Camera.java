package com.jalrera.kiss.view10;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.core.content.ContextCompat;

import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Batch pictures: asks Kiss_Batch_Setting for MRN, comment and blood glucose, then keeps the camera
 * open and saves each capture as a .jpg in util2.enano_get_dir(1), with those fields stored in the
 * picture itself for the advanced settings' "upload all".
 */
public class Kiss_Batch_Camera extends Kiss_Camerax_Overlay {
    private String TAG = "Kiss_Batch_Camera";
    String mrn, comment, blood_glucose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the camera permission the camera screen asks for it and restarts this activity,
        // which then asks for the settings.
        if ((savedInstanceState == null)
                && (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            startActivityForResult(new Intent(this, Kiss_Batch_Setting.class), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode != 2) || (data == null) || "1".equals(data.getStringExtra("Cancel"))) {
            finish();
            return;
        }
        // ^ and ~ separate the fields, on the picture and on the server.
        mrn = data.getStringExtra("MRN").replaceAll("[\\^\\~]", "");
        comment = data.getStringExtra("Comment").replaceAll("[\\^\\~]", "");
        blood_glucose = data.getStringExtra("Blood_Glucose").replaceAll("[\\^\\~]", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageCapture == null) {
                    return;
                }
                File dir = new File(util2.enano_get_dir(1));
                dir.mkdirs();
                final File picture = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
                imageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(picture).build(),
                        ContextCompat.getMainExecutor(Kiss_Batch_Camera.this),
                        new ImageCapture.OnImageSavedCallback() {
                            @Override
                            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                                kiss_save_picture(picture);
                            }

                            @Override
                            public void onError(@NonNull ImageCaptureException error) {
                                Toast.makeText(Kiss_Batch_Camera.this, "Image saving error", Toast.LENGTH_SHORT).show();
                                Log.e(TAG, error.toString());
                            }
                        });
            }
        });
    }

    /**
     * Stores the fields in a captured picture, as util3.enano_decode_comment_0/1/2 read them; the
     * screen stays for the next picture.
     */
    public boolean kiss_save_picture(File picture) {
        boolean saved = util3.ecg_put_comment(picture.getPath(), comment + "^" + mrn + "^" + blood_glucose);
        util2.enano_deb_save("kiss_save_picture: " + picture + " saved=" + saved);
        Toast.makeText(this, saved ? "Picture saved: " + picture.getName() : "Error saving the picture",
                Toast.LENGTH_SHORT).show();
        return saved;
    }
}
