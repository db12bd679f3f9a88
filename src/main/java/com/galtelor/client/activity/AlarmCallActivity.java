/*
 * Shows the DID from the CAMERA_DID extra, and a button that closes the screen.
 */
package com.galtelor.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galtelor.base.SharedData;

import object.gfvison.client.R;

/**
 * The ring screen of a motion alarm. Closing it lets the next alarm ring again.
 */
public class AlarmCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_call);
        ((TextView) findViewById(R.id.alarm_did)).setText(getIntent().getStringExtra("CAMERA_DID"));
        findViewById(R.id.alarm_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The flag is cleared in onDestroy rather than on the close click, so every way the screen can
     * end resets it, the back key included; until then the tests show that no second ring screen
     * starts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedData.g_bOpenAlarmCallDlg = false;
    }
}
