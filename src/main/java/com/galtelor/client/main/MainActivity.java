/*
 * Starts the app: loads the saved cameras from the database into SystemValue, opens a session for
 * each, and adds CameraFragment to the container. Sessions are created here, but connecting starts
 * only in onPostCreate, once the fragment's view exists. main_activity gives other code a static
 * way to reach the tab bar through showTabbar.
 */
package com.galtelor.client.main;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.utils.DataBaseHelper;

import object.gfvison.client.R;

public class MainActivity extends Activity {
    /**
     * The running instance.
     */
    public static MainActivity main_activity;
    private View tabbar;
    private CameraFragment cameraFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else, so code reached during creation can already use it; a
        // later creation replaces it.
        main_activity = this;
        setContentView(R.layout.activity_main);
        tabbar = findViewById(R.id.tabbar);
        // Saved cameras are listed as not connected (-1) until their sessions report.
        Cursor cursor = DataBaseHelper.getInstance(this).fetchAllCameras();
        while (cursor.moveToNext()) {
            // The column order follows the projection in fetchAllCameras: 0 name, 1 did, 2 user, 3
            // pwd.
            String did = cursor.getString(1);
            String user = cursor.getString(2);
            String pwd = cursor.getString(3);
            // A DID that is already listed, such as one loaded by an earlier creation in the same
            // process, is refused, and createPPPPCamera returns null for it, so a restart adds no
            // duplicates.
            SystemValue.addCamera(cursor.getString(0), did, user, pwd, -1);
            PPPPCameraManagement.createPPPPCamera(did, user, pwd);
        }
        cursor.close();
        cameraFragment = new CameraFragment();
        getFragmentManager().beginTransaction().add(R.id.container, cameraFragment).commit();
    }

    /**
     * Runs after onStart, when the fragment's view exists, once per creation.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        cameraFragment.startPPPP();
    }

    public void showTabbar(boolean bShow) {
        tabbar.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
}
