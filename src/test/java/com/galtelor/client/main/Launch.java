/*
 * Boots MainActivity, lets the camera sessions report, drains the main looper, then prints the
 * list's mode and one status line per camera.
 */
package com.galtelor.client.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelor.base.SystemValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import object.gfvison.client.R;

/**
 * The start: Robolectric hosts MainActivity, and this prints what its camera screen lists.
 * Run it with `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sessions connect on their own thread and report through the main looper.
        Thread.sleep(200 + 100 * SystemValue.getCount());
        // Runs the callbacks posted to the main looper during the sleep; without this, queued
        // status updates would not have reached the adapter yet.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
        // Picture mode is recognised only by identity with the static listAdapter_pic; any other
        // adapter prints as list mode.
        System.out.println("Camera screen, " + (list.getAdapter() == CameraFragment.listAdapter_pic ? "picture" : "list")
                + " mode, " + SystemValue.getCount() + " camera(s)");
        for (int i = 0; i < SystemValue.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for camera i, so
            // camera_status shows its current data.
            TextView status = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.camera_status);
            System.out.println("  " + SystemValue.getCameraItem(i).getName() + "  " + SystemValue.getCameraItem(i).getDid() + "  " + status.getText());
        }
    }
}
