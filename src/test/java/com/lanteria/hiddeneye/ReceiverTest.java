package com.lanteria.hiddeneye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverTest.ShadowFailedAttempts.class)
public class ReceiverTest {
    /** Robolectric has no setter for the failed-attempt count: this one returns the test's. */
    @Implements(DevicePolicyManager.class)
    public static class ShadowFailedAttempts extends ShadowDevicePolicyManager {
        static int attempts;

        @Implementation
        protected int getCurrentFailedPasswordAttempts() {
            return attempts;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void cameraGrantedNoFailedAttempts() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowFailedAttempts.attempts = 0;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, Watcher.HiddenEyeReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void store(TblSettings settings) {
        DatabaseHandler dbh = new DatabaseHandler(app);
        dbh.updateSettings(settings);
        dbh.close();
    }

    private List<TblImgLog> logs() {
        DatabaseHandler dbh = new DatabaseHandler(app);
        List<TblImgLog> logs = dbh.getAllImgLogs();
        dbh.close();
        return logs;
    }

    private String capture() {
        return app.getSharedPreferences("hEyePref", Context.MODE_PRIVATE).getString("CAPTURE", null);
    }

    @Test
    public void adminEnabledAndDisableRequested() {
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.admin_receiver_status, app.getString(R.string.admin_receiver_status_enabled)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.admin_receiver_status_disable_warning),
                new Watcher.HiddenEyeReceiver().onDisableRequested(app, new Intent()));
    }

    @Test
    public void failedUnlockTakesOnePictureUntilUnlocked() {
        WatcherTest.addFrontCamera();
        WatcherTest.open();

        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);

        assertEquals("0", capture());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TakePicture.class.getName(), started.getComponent().getClassName());
        TakePicture takePicture = Robolectric.buildActivity(TakePicture.class, started).setup().get();
        assertTrue(takePicture.isFinishing());
        File[] pictures = WatcherTest.pictureDir(app).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg"));
        List<TblImgLog> logs = logs();
        assertEquals(1, logs.size());
        assertEquals(pictures[0].getPath(), logs.get(0).getImage());
        assertTrue(logs.get(0).getDate().matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));

        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, logs().size());
    }

    @Test
    public void failedUnlockWithoutCameraLogsNoPicture() {
        WatcherTest.open();

        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);

        assertNull(shadowOf(app).getNextStartedActivity());
        List<TblImgLog> logs = logs();
        assertEquals(1, logs.size());
        assertNull(logs.get(0).getImage());
    }

    @Test
    public void notifiesTheOwnerOnlyWhenAsked() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        store(new TblSettings(2, "notifyUser", "1"));
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);

        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertTrue((notifications.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(AuditLog.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void soundsTheAlarmFromTheThirdAttemptWhenAsked() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ShadowFailedAttempts.attempts = 3;
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertTrue(players.isEmpty());

        store(new TblSettings(1, "soundAlarm", "1"));
        ShadowFailedAttempts.attempts = 2;
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertTrue(players.isEmpty());

        ShadowFailedAttempts.attempts = 3;
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void unlockRearmsCaptureAndShowsTheLog() {
        store(new TblSettings(3, "showOnUnlock", "1"));
        app.getSharedPreferences("hEyePref", Context.MODE_PRIVATE).edit().putString("CAPTURE", "0").commit();

        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);

        assertEquals("1", capture());
        assertEquals(AuditLog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
