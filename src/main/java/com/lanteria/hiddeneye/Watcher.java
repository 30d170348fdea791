package com.lanteria.hiddeneye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Watcher extends Activity {
    static final int RESULT_ENABLE = 1;
    DevicePolicyManager mDPM;
    ActivityManager mAM;
    ComponentName mDeviceAdminSample;
    InterstitialAd mInterstitialAd;

    private static final String TAG = "HiddenEye";
    int permsRequestCode = 200;
    String[] perms = {"android.permission.FINE_LOCATION", "android.permission.CAMERA"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watcher);

        // start loading ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // do nothing
            }
        };
        mInterstitialAd.setAdListener(adListener);

        //Tell the Google Mobile Ads SDK that your app is ready to start showing ads
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);

        // Only the camera permission is checked and requested.
        if (!checkPermission()) {
            requestPermission();
        }

        // Any failure here is only printed, so the views left unset keep their layout defaults.
        try {
            //Initiate DPM
            mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            //Init activity manager
            mAM = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            //Init compname
            mDeviceAdminSample = new ComponentName(Watcher.this, HiddenEyeReceiver.class);

            final ToggleButton adminBtn = findViewById(R.id.toggleButton1);
            // This reflects admin state only when the screen is created. Toggling later does not
            // refresh it.
            adminBtn.setChecked(mDPM.isAdminActive(mDeviceAdminSample));

            //Init database retrieve existing settings
            DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
            String sound = dbh.getSettings(1).getValue();
            String notify = dbh.getSettings(2).getValue();
            String unlock = dbh.getSettings(3).getValue();
            dbh.close();


            // The index of the first front camera, or -1 when there is none or the query threw.
            int frontCameraId = findFrontFacingCamera();
            if (frontCameraId < 0) {
                //no front camera: hide the show-on-unlock option
                CheckBox chk3 = findViewById(R.id.checkBox3);
                chk3.setVisibility(View.GONE);
            }

            //Show settings into checkboxes
            CheckBox chk1 = findViewById(R.id.checkBox1);
            // Settings are strings, and only "1" means checked. Rows 1, 2 and 3 are sound, notify
            // and show-on-unlock.
            chk1.setChecked(sound.equalsIgnoreCase("1"));

            CheckBox chk2 = findViewById(R.id.checkBox2);
            chk2.setChecked(notify.equalsIgnoreCase("1"));

            CheckBox chk3 = findViewById(R.id.checkBox3);
            chk3.setChecked(unlock.equalsIgnoreCase("1"));

            //Store the image directory path into shared preferences
            storeSharedPref("DIRECTORY_DCIM", getDir());
            // Arms capture each time this screen opens, so the next wrong password takes a
            // picture.
            storeSharedPref("CAPTURE", "1");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Result of the permission request
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permsRequestCode) {
            boolean cameraPermission = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    //To check permission
    private boolean checkPermission() {
        //Only Camera is required
        String permission = "android.permission.CAMERA";
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    //To prompt permissions
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                "android.permission.CAMERA",}, permsRequestCode);
    }

    //Return MD5 Hashed String
    private String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            // Yields 16 bytes. Each is appended as Integer.toHexString of its unsigned value.
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 provider exists.
        return "";
    }

    private void storeSharedPref(String key, String value) {
        // The receiver reads the same "hEyePref" file for DIRECTORY_DCIM and CAPTURE.
        SharedPreferences spref = getSharedPreferences("hEyePref", MODE_PRIVATE);
        SharedPreferences.Editor ed = spref.edit();
        ed.putString(key, value);
        // commit writes synchronously, so the value is on disk before the receiver can read it.
        ed.commit(); // commit changes
    }

    private String getDir() {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File file = new File(path, "HiddenEye");

        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d(TAG, "Can't create directory to save image.");
                Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_SHORT).show();
                // The user sees a toast, and callers get null instead of a path.
                return null;
            }
        }
        return file.getPath();
    }

    private String getSharedPref(String key) {
        SharedPreferences spref = getSharedPreferences("hEyePref", MODE_WORLD_READABLE);
        return spref.getString(key, "-1");
    }

    private int findFrontFacingCamera() {
        int cameraId = -1;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            // Find the ID of the front facing camera
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Log.d(TAG, "Camera found A");
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return cameraId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a hint to the runtime. It does not force collection.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of using the default back handling.
        finish();
    }

    //Activate admin
    public void onAdminToggle(View view) {
        try {
            // This opens the system device-admin list, where the user activates the receiver. The
            // toast appears as soon as the screen launches, whatever the user then chooses.
            Intent i = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
            startActivity(i);
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.admin_receiver_status_enabled), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "HiddenEye Security Activation: Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    //Show Audit Logs
    public void onShowAuditLogs(View view) {
        try {
            // The interstitial shows only if it has already finished loading. The audit log opens
            // in either case.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.d(TAG, "The interstitial wasn't loaded yet.");
            }

            Intent i = new Intent(getApplicationContext(), AuditLog.class);
            startActivity(i);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Show Audits: Unknown Error Occurred", Toast.LENGTH_SHORT).show();
        }
    }

    //Purge Data
    public void onPurgeData(View view) {
        try {
            DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
            // Image files are removed only when the database purge reports success.
            boolean result = dbh.purgeData(-1);
            if (result) {
                File imageFolder = getImageDir();
                if (imageFolder.exists()) {
                    if (imageFolder.isDirectory()) {
                        //added to ensure that folder is not empty
                        if (imageFolder.list().length > 0) {
                            String[] fileNames = imageFolder.list();
                            for (int i = 0; i < fileNames.length; i++) {
                                File myFile = new File(imageFolder, fileNames[i]);
                                myFile.delete();
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "Cannot find hidden eye directory.");
                }
            }
            Toast.makeText(getApplicationContext(), "Purge Completed.", Toast.LENGTH_SHORT).show();
            dbh.close();
        }catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Purge Data: Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    private File getImageDir() {
        Log.d(TAG, "image path " + Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() );
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        // This is the same DCIM/HiddenEye folder that getDir creates.
        return new File(path, "HiddenEye");
    }

    //Sound Alarmer
    public void onSoundAlarm(View view) {
        try {
            Context context = getApplicationContext();
            DatabaseHandler dbh = new DatabaseHandler(context);
            CheckBox chk = findViewById(R.id.checkBox1);
            String chkval = "0";
            if (chk.isChecked()) {
                chkval = "1";
            }
            dbh.updateSettings(new TblSettings(1, "soundAlarm", chkval));
            dbh.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "onSoundAlarm: Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    //Notification Alarmer
    public void onNotifyUser(View view) {
        try {
            Context context = getApplicationContext();
            DatabaseHandler dbh = new DatabaseHandler(context);
            CheckBox chk = findViewById(R.id.checkBox2);
            String chkval = "0";
            if (chk.isChecked()) {
                chkval = "1";
            }
            dbh.updateSettings(new TblSettings(2, "notifyUser", chkval));
            dbh.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "onNotifyUser: Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    //Save the setting for showing audit logs on unlock
    public void onShowIntruders(View view) {
        try {
            Context context = getApplicationContext();
            DatabaseHandler dbh = new DatabaseHandler(context);
            CheckBox chk = findViewById(R.id.checkBox3);
            String chkval = "0";
            if (chk.isChecked()) {
                chkval = "1";
            }
            dbh.updateSettings(new TblSettings(3, "showOnUnlock", chkval));
            dbh.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Purge Data: Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * It is static so the system can instantiate the receiver without a Watcher instance.
     */
    public static class HiddenEyeReceiver extends DeviceAdminReceiver {
        private static final int APP_ID = 0;
        private static final String TAG = "HiddenEye";
        protected boolean mAdminActive;
        protected DevicePolicyManager mDPM;
        protected ComponentName mDeviceAdminSample;
        protected ActivityManager mAM;
        private NotificationManager mManager;

        void showToast(Context context, String msg) {
            String status = context.getString(R.string.admin_receiver_status, msg);
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            showToast(context, context.getString(R.string.admin_receiver_status_enabled));
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
        }

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            // The system shows this text when the user asks to deactivate the admin.
            return context.getString(R.string.admin_receiver_status_disable_warning);
        }

        @Override
        public void onPasswordChanged(Context context, Intent intent) {
        }

        private void storeSharedPref(Context context, String key, String value) {
            SharedPreferences spref = context.getSharedPreferences("hEyePref", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = spref.edit();
            ed.putString(key, value);
            ed.commit(); // commit changes
        }

        /**
         * Returns the index of the first front-facing camera, or -1. Unlike the activity's
         * version, exceptions propagate to the caller.
         */
        static int findFrontFacingCamera() {
            int cameraId = -1;
            // Search for the front facing camera
            int numberOfCameras = Camera.getNumberOfCameras();

            // Find the ID of the front facing camera
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Log.d(TAG, "Camera found B");
                    return i;
                }
            }

            return cameraId;
        }

        private String getSharedPref(Context context, String key) {
            SharedPreferences spref = context.getSharedPreferences("hEyePref", Context.MODE_PRIVATE);
            return spref.getString(key, "-1");
        }

        @Override
        public void onPasswordFailed(Context context, Intent intent) {
            // "1" is kept only if the read throws. A missing key yields "-1", which never matches
            // "1", so nothing is captured until the flag has been stored once.
            String capture = "1";
            try {
                capture = getSharedPref(context, "CAPTURE");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            mDeviceAdminSample = new ComponentName(context, HiddenEyeReceiver.class);

            int cameraId = findFrontFacingCamera();

            Log.d(TAG, "capture ---" + capture);
            // A photo is attempted only when a front camera exists. Otherwise the failure is still
            // logged, with a null image entry.
            if (cameraId >= 0) {
                if (capture.equalsIgnoreCase("1")) {
                    // The flag is cleared before the capture starts, so further wrong attempts
                    // launch no more TakePicture activities until onPasswordSucceeded or
                    // Watcher.onCreate store "1" again.
                    storeSharedPref(context, "CAPTURE", "0");
                    //Take a picture of the person entering the wrong password
                    Intent i = new Intent(context, TakePicture.class);
                    // Needed because the receiver's context is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } else {
                //save log of failed pass to database
                String currentDateTimeString = new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date());
                DatabaseHandler dbh = new DatabaseHandler(context);
                dbh.addImgLog(new TblImgLog(currentDateTimeString, null));
                dbh.close();
            }


            //Init database retrieve existing settings
            DatabaseHandler dbh = new DatabaseHandler(context);
            // Both settings are read on every failure, whichever capture branch ran above. Rows 1
            // and 2 hold "1" or "0" as saved by onSoundAlarm and onNotifyUser.
            String sound = dbh.getSettings(1).getValue();
            String notify = dbh.getSettings(2).getValue();
            dbh.close();

            if (notify.equalsIgnoreCase("1")) {
                showNotification(context);
            }

            // Number of failed attempts before playing warning beep
            if (sound.equalsIgnoreCase("1")) {
                // The count comes from the policy manager, so the ringtone plays only from the
                // third consecutive wrong attempt onward, and only when setting 1 is "1".
                if (mDPM.getCurrentFailedPasswordAttempts() >= 3) {
                    playAudioWarning(context);
                }
            }
        }

        private void showNotification(Context context) {

            try {
                mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Intent to be launched on click of notification
                Intent notificationIntent = new Intent(context, AuditLog.class);
                // Tapping the notification opens AuditLog.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                Notification notification = new Notification.Builder(context)
                        .setContentTitle("HiddenEye: Intrusion Detected while you were away")
                        .setContentText("Failed Password Attempts Detected")
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setOngoing(true)
                        .build();
                mManager.notify(APP_ID, notification);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void playAudioWarning(Context context) {
            try {
                //Play Audio Warning
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                // getRingtone can return null when no default ringtone is available.
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                if (r != null) { // Just to be safe... check if null
                    r.play();
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPasswordSucceeded(Context context, Intent intent) {
            try {
                // Re-arms capture so the next wrong attempt can take a picture again.
                storeSharedPref(context, "CAPTURE", "1");

                DatabaseHandler dbh = new DatabaseHandler(context);
                //Check if we have to show logs
                String unlock = dbh.getSettings(3).getValue();
                dbh.close();


                //Short pause before acting on the setting
                try {
                    // This blocks the thread running the receiver callback for 500 ms before
                    // acting on setting 3.
                    Thread.sleep(500);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }


                // Row 3 is the show-on-unlock setting saved by onShowIntruders.
                if (unlock.equalsIgnoreCase("1")) {
                    //Show Audit Logs
                    Intent i = new Intent(context, AuditLog.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
