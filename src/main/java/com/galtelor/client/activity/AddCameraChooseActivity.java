/*
 * Offers the ways to add a camera. Adding by hand opens AddCameraActivity with no extras, so the
 * form starts empty in add mode.
 */
package com.galtelor.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import object.gfvison.client.R;

public class AddCameraChooseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_camera_choose);
        findViewById(R.id.add_by_hand).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddCameraChooseActivity.this, AddCameraActivity.class));
                // Finishes so that backing out of the form returns past this chooser.
                finish();
            }
        });
    }
}
