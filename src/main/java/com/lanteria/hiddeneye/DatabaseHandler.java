package com.lanteria.hiddeneye;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "hiddenEye";

    private static final String TABLE_SETTINGS = "tblSettings";
    private static final String TABLE_IMG_LOG = "tblImgLog";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final String KEY_DATE = "date";
    private static final String KEY_IMAGE = "image";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_NAME + " TEXT, " + KEY_VALUE + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_IMG_LOG + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_DATE + " TEXT, " + KEY_IMAGE + " TEXT)");
        // A new install has every setting off
        String[] names = {"soundAlarm", "notifyUser", "showOnUnlock"};
        for (int i = 0; i < names.length; i++) {
            db.execSQL("INSERT INTO " + TABLE_SETTINGS + " VALUES (?, ?, ?)",
                    new Object[]{i + 1, names[i], "0"});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public TblSettings getSettings(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_SETTINGS, new String[]{KEY_NAME, KEY_VALUE}, KEY_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            cursor.moveToFirst();
            return new TblSettings(id, cursor.getString(0), cursor.getString(1));
        } finally {
            cursor.close();
        }
    }

    public void updateSettings(TblSettings settings) {
        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, settings.getValue());
        getWritableDatabase().update(TABLE_SETTINGS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(settings.getId())});
    }

    public void addImgLog(TblImgLog log) {
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, log.getDate());
        values.put(KEY_IMAGE, log.getImage());
        getWritableDatabase().insert(TABLE_IMG_LOG, null, values);
    }

    public List<TblImgLog> getAllImgLogs() {
        List<TblImgLog> logs = new ArrayList<TblImgLog>();
        Cursor cursor = getReadableDatabase().query(TABLE_IMG_LOG, new String[]{KEY_DATE, KEY_IMAGE},
                null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            logs.add(new TblImgLog(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return logs;
    }

    /**
     * Deletes the audit-log row with this id, or every row for -1.
     */
    public boolean purgeData(int id) {
        if (id == -1) {
            getWritableDatabase().delete(TABLE_IMG_LOG, null, null);
        } else {
            getWritableDatabase().delete(TABLE_IMG_LOG, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        }
        return true;
    }
}
