/*
 * Shows a form for a camera's name, DID, user and password. On save it hands the values to the
 * running CameraFragment's add or update method and then closes. The DID field is filled from the
 * cameraid extra in both modes, which is how a scanned code reaches the form, and only edit mode
 * also fills name, user and password. Saving with an empty DID shows a toast and keeps the form
 * open.
 */
package com.galtelor.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.galtelor.client.main.CameraFragment;

import object.gfvison.client.R;

/**
 * Adds a camera, or with camera_option 2 edits the one whose DID it was opened with.
 */
public class AddCameraActivity extends Activity {
    private EditText editName;
    private EditText editDid;
    private EditText editUser;
    private EditText editPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_camera);
        editName = (EditText) findViewById(R.id.add_camera_name);
        editDid = (EditText) findViewById(R.id.add_camera_did);
        editUser = (EditText) findViewById(R.id.add_camera_user);
        editPwd = (EditText) findViewById(R.id.add_camera_pwd);
        Intent intent = getIntent();
        // Any value other than 2, including a missing extra read as 0, means add.
        final int option = intent.getIntExtra("camera_option", 0);
        // Kept so the click handler can pass the DID the camera had when the form opened, which
        // lets an edit change the DID itself.
        final String oldDid = intent.getStringExtra("cameraid");
        editDid.setText(oldDid);
        if (option == 2) {
            editName.setText(intent.getStringExtra("camera_name"));
            editUser.setText(intent.getStringExtra("camera_user"));
            editPwd.setText(intent.getStringExtra("camera_pwd"));
        }
        findViewById(R.id.add_camera_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString();
                String did = editDid.getText().toString();
                String user = editUser.getText().toString();
                String pwd = editPwd.getText().toString();
                if (did.length() == 0) {
                    Toast.makeText(AddCameraActivity.this, R.string.add_camera_no_did, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (option == 2) {
                    // Passes the old DID first and the new one second, the same order
                    // SettingPasswordActivity uses.
                    CameraFragment.cameraContext.updateCamera(oldDid, did, name, user, pwd);
                } else {
                    // Refusing a DID that is already listed, or a camera past the 64 the tests
                    // show, is left to smartAddCamera; the form closes either way.
                    CameraFragment.cameraContext.smartAddCamera(name, did, user, pwd);
                }
                finish();
            }
        });
    }
}
