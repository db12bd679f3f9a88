/*
 * Looks up the camera named by the cameraid extra in SystemValue and shows it; FourPlayActivity
 * reuses showCamera for each grid cell.
 */
package com.galtelor.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;

import object.gfvison.client.R;

/**
 * The video comes from the device, which has only a stand-in here, so this shows the camera's
 * name and its latest snapshot.
 */
public class PlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_view);
        showCamera(findViewById(android.R.id.content), SystemValue.getCamera(getIntent().getStringExtra("cameraid")));
    }

    /**
     * Works on any view that holds camera_name and camera_snapshot, so a grid cell binds the same
     * way as the whole screen; the bean must not be null.
     */
    static void showCamera(View view, CameraParamsBean bean) {
        ((TextView) view.findViewById(R.id.camera_name)).setText(bean.getName());
        ((ImageView) view.findViewById(R.id.camera_snapshot)).setImageBitmap(bean.getImage());
    }
}
