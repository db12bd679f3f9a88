/*
 * Shows the camera named in the extras and opens the password screen for it. It passes the same
 * cameraid and camera_name along, so the password screen saves against that DID.
 */
package com.galtelor.client.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import object.gfvison.client.R;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        final String did = getIntent().getStringExtra("cameraid");
        final String name = getIntent().getStringExtra("camera_name");
        ((TextView) findViewById(R.id.camera_name)).setText(name);
        // Only the password entry is wired; each tap starts a new password screen.
        findViewById(R.id.setting_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(SettingActivity.this, SettingPasswordActivity.class);
                in.putExtra("cameraid", did);
                in.putExtra("camera_name", name);
                startActivity(in);
            }
        });
    }
}
