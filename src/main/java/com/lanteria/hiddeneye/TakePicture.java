package com.lanteria.hiddeneye;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Started by the receiver on a failed unlock: takes a front-camera picture without a visible
 * preview, saves it in the DIRECTORY_DCIM folder and logs it.
 */
public class TakePicture extends Activity implements Camera.PictureCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Camera camera = Camera.open(Watcher.HiddenEyeReceiver.findFrontFacingCamera());
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, this);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String currentDateTimeString = new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date());
        String dir = getSharedPreferences("hEyePref", MODE_PRIVATE).getString("DIRECTORY_DCIM", "-1");
        File file = new File(dir, "HiddenEye_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
            dbh.addImgLog(new TblImgLog(currentDateTimeString, file.getPath()));
            dbh.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        camera.release();
        finish();
    }
}
