/*
 * Lets the user set a new password for one camera. On save it keeps the DID and the user name that
 * the list already holds and passes the new password to CameraFragment's update, which the tests
 * show is then saved in the database.
 */
package com.galtelor.client.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.galtelor.base.SystemValue;
import com.galtelor.client.main.CameraFragment;

import object.gfvison.client.R;

public class SettingPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_password);
        final String did = getIntent().getStringExtra("cameraid");
        final String name = getIntent().getStringExtra("camera_name");
        final EditText editPwd = (EditText) findViewById(R.id.setting_new_pwd);
        findViewById(R.id.setting_pwd_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = editPwd.getText().toString();
                if (pwd.length() == 0) {
                    Toast.makeText(SettingPasswordActivity.this, R.string.setting_pwd_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reads the user from SystemValue rather than from an extra, so the camera must
                // still be listed; getCamera returns null for a DID that is not listed.
                String user = SystemValue.getCamera(did).getUser();
                // The DID is passed as both the old and the new DID, so only the name and password
                // can change here, and the name comes from the extra.
                CameraFragment.cameraContext.updateCamera(did, did, name, user, pwd);
                finish();
            }
        });
    }
}
