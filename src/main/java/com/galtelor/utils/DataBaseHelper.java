/*
 * Stores the saved cameras and the alarm log in an SQLite file at schema version 1, through one
 * shared helper built on the application context. Cameras are matched on their did column for
 * update and delete. fetchAllCameras returns the rows in insertion order, so the list rebuilt at
 * start keeps the saved order. Each call gets its database from getWritableDatabase or
 * getReadableDatabase, which the helper caches.
 */
package com.galtelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "camera.db";
    private static final String CAMERA_TABLE = "camera";
    private static final String ALARM_LOG_TABLE = "alarmlog";
    /**
     * Built on the application context, so holding it in a static field does not keep an activity
     * alive; the tests clear it by reflection.
     */
    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        // No cursor factory is used. With version 1 and an empty onUpgrade, raising the version
        // would leave the old tables unchanged.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements and so orders rows by insertion; did has no unique constraint, so
        // unique DIDs depend on SystemValue refusing a DID that is already listed.
        db.execSQL("CREATE TABLE " + CAMERA_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, did TEXT, user TEXT, pwd TEXT)");
        db.execSQL("CREATE TABLE " + ALARM_LOG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, content TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ContentValues camera(String name, String did, String user, String pwd) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("did", did);
        values.put("user", user);
        values.put("pwd", pwd);
        return values;
    }

    public void createCamera(String name, String did, String user, String pwd) {
        getWritableDatabase().insert(CAMERA_TABLE, null, camera(name, did, user, pwd));
    }

    public void updateCamera(String oldDid, String name, String did, String user, String pwd) {
        // Matches on the old DID, so an edit can change the DID itself; every row with that DID is
        // rewritten.
        getWritableDatabase().update(CAMERA_TABLE, camera(name, did, user, pwd), "did = ?", new String[]{oldDid});
    }

    public void deleteCamera(String did) {
        // Deletes every row whose did matches; an unknown DID deletes nothing.
        getWritableDatabase().delete(CAMERA_TABLE, "did = ?", new String[]{did});
    }

    /**
     * The saved cameras in the order they were added: name, did, user, pwd.
     */
    public Cursor fetchAllCameras() {
        return getReadableDatabase().query(CAMERA_TABLE, new String[]{"name", "did", "user", "pwd"}, null, null, null, null, "_id");
    }

    /**
     * time is stored as text exactly as given; nothing here reads the log back.
     */
    public void insertAlarmLogToDB(String did, String content, String time) {
        ContentValues values = new ContentValues();
        values.put("did", did);
        values.put("content", content);
        values.put("time", time);
        getWritableDatabase().insert(ALARM_LOG_TABLE, null, values);
    }
}
