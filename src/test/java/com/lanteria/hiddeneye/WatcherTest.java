package com.lanteria.hiddeneye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final int[] CHECKBOXES = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3};

    static Watcher open() {
        return Robolectric.buildActivity(Watcher.class).setup().get();
    }

    static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    static File pictureDir(Context context) {
        return new File(context.getSharedPreferences("hEyePref", Context.MODE_PRIVATE).getString("DIRECTORY_DCIM", null));
    }

    private String setting(int id) {
        DatabaseHandler dbh = new DatabaseHandler(app);
        String value = dbh.getSettings(id).getValue();
        dbh.close();
        return value;
    }

    @Test
    public void opensWithStoredSettings() {
        Watcher watcher = open();

        assertFalse(((ToggleButton) watcher.findViewById(R.id.toggleButton1)).isChecked());
        for (int id : CHECKBOXES) {
            assertFalse(((CheckBox) watcher.findViewById(id)).isChecked());
        }
        assertEquals(View.GONE, watcher.findViewById(R.id.checkBox3).getVisibility());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(watcher).getLastRequestedPermission().requestedPermissions);
        SharedPreferences prefs = watcher.getSharedPreferences("hEyePref", Context.MODE_PRIVATE);
        assertTrue(pictureDir(watcher).isDirectory());
        assertTrue(prefs.getString("DIRECTORY_DCIM", null).endsWith("/DCIM/HiddenEye"));
        assertEquals("1", prefs.getString("CAPTURE", null));
        assertNotNull(watcher.findViewById(R.id.adView));
    }

    @Test
    public void showsActiveAdminFrontCameraAndGrantedPermission() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, Watcher.HiddenEyeReceiver.class));
        addFrontCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Watcher watcher = open();

        assertTrue(((ToggleButton) watcher.findViewById(R.id.toggleButton1)).isChecked());
        assertEquals(View.VISIBLE, watcher.findViewById(R.id.checkBox3).getVisibility());
        assertNull(shadowOf(watcher).getLastRequestedPermission());
    }

    @Test
    public void adminToggleOpensDeviceAdminSettings() {
        Watcher watcher = open();

        watcher.findViewById(R.id.toggleButton1).performClick();

        assertEquals(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"),
                shadowOf(watcher).getNextStartedActivity().getComponent());
        assertEquals(app.getString(R.string.admin_receiver_status_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkboxesSaveTheirOwnRowAndComeBack() {
        Watcher watcher = open();

        for (int row = 1; row <= 3; row++) {
            CheckBox box = watcher.findViewById(CHECKBOXES[row - 1]);
            box.performClick();
            assertEquals("1", setting(row));
            box.performClick();
            assertEquals("0", setting(row));
            box.performClick();
        }

        Watcher reopened = open();
        for (int id : CHECKBOXES) {
            assertTrue(((CheckBox) reopened.findViewById(id)).isChecked());
        }
    }

    @Test
    public void auditLogListsEveryFailedUnlock() throws Exception {
        Watcher watcher = open();
        File picture = new File(pictureDir(watcher), "intruder.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        DatabaseHandler dbh = new DatabaseHandler(app);
        dbh.addImgLog(new TblImgLog("01 Dec 2026 10:15", picture.getPath()));
        dbh.addImgLog(new TblImgLog("02 Dec 2026 23:05", null));
        dbh.close();

        watcher.findViewById(R.id.buttonAuditLog).performClick();
        Intent started = shadowOf(watcher).getNextStartedActivity();
        AuditLog auditLog = Robolectric.buildActivity(AuditLog.class, started).setup().get();

        ListView list = auditLog.findViewById(R.id.listAuditLog);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("01 Dec 2026 10:15", ((TextView) first.findViewById(R.id.textDate)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.imageIntruder)).getDrawable());
        View second = adapter.getView(1, null, list);
        assertEquals("02 Dec 2026 23:05", ((TextView) second.findViewById(R.id.textDate)).getText().toString());
        assertNull(((ImageView) second.findViewById(R.id.imageIntruder)).getDrawable());
    }

    @Test
    public void purgeDeletesLogsAndPicturesButNotSettings() throws Exception {
        Watcher watcher = open();
        watcher.findViewById(R.id.checkBox1).performClick();
        DatabaseHandler dbh = new DatabaseHandler(app);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File picture = new File(pictureDir(watcher), name);
            assertTrue(picture.createNewFile());
            dbh.addImgLog(new TblImgLog("01 Dec 2026 10:15", picture.getPath()));
        }

        watcher.findViewById(R.id.buttonPurge).performClick();

        assertTrue(dbh.getAllImgLogs().isEmpty());
        dbh.close();
        assertEquals(0, pictureDir(watcher).list().length);
        assertEquals("Purge Completed.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", setting(1));
    }
}
