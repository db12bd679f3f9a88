/*
 * Drives the camera screen end to end under Robolectric. start builds MainActivity through its
 * full lifecycle, and the helpers click views, tap list rows, open follow-up activities from the
 * intents the screen started, and feed device reports into CameraFragment.cameraContext the way a
 * session would. Assertions read the visible state, SystemValue, the session map and the camera
 * table through SQL, so each test checks one user-facing job in all of these places. Most helpers
 * drain the main looper after acting, because the screen posts its updates there.
 */
package com.galtelor.client.main;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SharedData;
import com.galtelor.base.SystemValue;
import com.galtelor.client.activity.AddCameraActivity;
import com.galtelor.client.activity.AddCameraChooseActivity;
import com.galtelor.client.activity.AlarmCallActivity;
import com.galtelor.client.activity.FourPlayActivity;
import com.galtelor.client.activity.PlayActivity;
import com.galtelor.client.setting.SettingActivity;
import com.galtelor.client.setting.SettingPasswordActivity;
import com.galtelor.utils.DataBaseHelper;
import com.galtelor.zxing.QRCodeCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import object.gfvison.client.R;
import siepem.camera.core.PPPPCamera;

/**
 * The camera screen's jobs, run from MainActivity as the app starts it. The app's statics outlive
 * a test, so each test begins and ends with no cameras, no sessions and a fresh database; a start's
 * session thread then finds no camera left to connect after its test.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Replaced by each start, so a test that restarts keeps checking the newest activity.
     */
    private MainActivity main;

    /**
     * Runs both before and after each test, so leftovers from a failed earlier test cannot leak
     * in.
     */
    @Before
    @After
    public void reset() throws Exception {
        while (SystemValue.getCount() > 0) {
            String did = SystemValue.getCameraItem(0).getDid();
            // Removes the camera from the list and closes its session; deleting item 0 each time
            // empties the list whatever its size.
            SystemValue.delCamera(did);
            PPPPCameraManagement.removePPPPCameraByDID(did);
        }
        // Without this, the static helper would keep a database opened for an earlier test's
        // application.
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Reset so that a ring screen left open by an earlier test does not block the next alarm's
        // ring screen.
        SharedData.g_bOpenAlarmCallDlg = false;
    }

    private void start() {
        // setup runs create, start, postCreate, resume and visible, so onPostCreate has already
        // started the sessions when this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI updates are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for what the sessions' own threads report through the main looper.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about ten seconds in all, draining the main looper on
        // each pass so that posts from session threads run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Checks once more, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so this also checks that
        // the control is wired.
        assertTrue(main.findViewById(id).performClick());
        idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listviewCamera);
    }

    private View row(int position) {
        // Builds a new row from the current adapter with no recycled view, so it shows the data as
        // it is at this moment.
        return list().getAdapter().getView(position, null, list());
    }

    private void tapRow(int position) {
        // A null view, with the position used as the id, runs the list's item click listener just
        // as a tap would.
        list().performItemClick(null, position, position);
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        // Takes the oldest started intent and removes it, so consecutive calls see successive
        // starts; if nothing was started, the null intent makes the check throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity from create to visible with the given intent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void addCamera(String name, String did, String user, String pwd) {
        // Goes through the fragment's own add path, the same one the add form's save button uses.
        CameraFragment.cameraContext.smartAddCamera(name, did, user, pwd);
        idle();
    }

    // The device reports through its session.
    private static void reportStatus(String did, int status) {
        // Looks up the session by DID, so the fragment receives the same PPPPCamera object a real
        // report would come from.
        CameraFragment.cameraContext.receivePPPPConnectStatus(PPPPCameraManagement.getPPPPCameraByDID(did), status);
        idle();
    }

    private static SQLiteDatabase db() {
        return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    private static String savedCameras() {
        // Joins every saved row as name,did,user,pwd with a semicolon between rows; an empty table
        // gives null.
        return DatabaseUtils.stringForQuery(db(), "SELECT group_concat(name || ',' || did || ',' || user || ',' || pwd, ';') FROM camera", null);
    }

    private static void save(Activity form, String name, String did) {
        ((EditText) form.findViewById(R.id.add_camera_name)).setText(name);
        ((EditText) form.findViewById(R.id.add_camera_did)).setText(did);
        // Save checks the DID, so an empty DID keeps the form open.
        form.findViewById(R.id.add_camera_save).performClick();
        idle();
    }

    @Test
    public void startLoadsSavedCamerasAndConnectsThem() throws Exception {
        // The camera is saved straight into the database before start, so it can reach the screen
        // only through MainActivity's load.
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera("Door", "DID-1", "admin", "pw");
        start();
        assertEquals("Door", SystemValue.getCameraItem(0).getName());
        assertNotNull(PPPPCameraManagement.getPPPPCameraByDID("DID-1"));
        assertEquals(VISIBLE, visibility(R.id.tabbar));
        // With a camera listed and no mode stored, picture mode is shown and the big add panel is
        // hidden.
        assertSame(CameraFragment.listAdapter_pic, list().getAdapter());
        assertEquals(GONE, visibility(R.id.linear_add_new));
        // The status starts at -1 from the load and becomes 0 once the session thread's report is
        // posted, which the row shows as connecting.
        waitFor(() -> SystemValue.getCameraItem(0).getStatus() == 0);
        assertEquals("connecting", text(row(0), R.id.camera_status));
    }

    @Test
    public void menuSwitchesModeAndTheModeSurvivesRestart() {
        start();
        // With no cameras the big add panel shows, and the add row of list mode is hidden.
        assertEquals(VISIBLE, visibility(R.id.linear_add_new));
        assertEquals(GONE, visibility(R.id.addvidicon_listitem));
        // Each of these views closes the menu that main_edit opens, main_edit included, since it
        // toggles.
        int[] closers = {R.id.main_edit, R.id.menu_bg, R.id.ipcam_ui};
        for (int closer : closers) {
            click(R.id.main_edit);
            assertEquals(VISIBLE, visibility(R.id.menu_btn));
            click(closer);
            // Closing makes the menu invisible, not gone.
            assertEquals(INVISIBLE, visibility(R.id.menu_btn));
        }
        click(R.id.menu_btn_list_mode);
        assertSame(CameraFragment.listAdapter_list, list().getAdapter());
        assertEquals(GONE, visibility(R.id.linear_add_new));
        // A second start reads the stored mode, so list mode survives the restart; with no
        // cameras, list mode shows its add row instead of the big add panel.
        start();
        assertSame(CameraFragment.listAdapter_list, list().getAdapter());
        assertEquals(VISIBLE, visibility(R.id.addvidicon_listitem));
        // Switching back stores picture mode, and the next start restores it.
        click(R.id.menu_btn_pic_mode);
        start();
        assertSame(CameraFragment.listAdapter_pic, list().getAdapter());
        assertEquals(VISIBLE, visibility(R.id.linear_add_new));
    }

    @Test
    public void addCamerasByHandThroughTheChooser() {
        start();
        // Both add entry points, the big button and the menu item, lead to the same chooser.
        int[] addButtons = {R.id.big_add_camera, R.id.menu_btn_add};
        for (int i = 0; i < 2; i++) {
            click(addButtons[i]);
            Activity chooser = open(AddCameraChooseActivity.class, nextStarted(main, AddCameraChooseActivity.class)).get();
            chooser.findViewById(R.id.add_by_hand).performClick();
            // The chooser finishes as it hands off to the form.
            assertTrue(chooser.isFinishing());
            Activity form = open(AddCameraActivity.class, nextStarted(chooser, AddCameraActivity.class)).get();
            save(form, "Cam" + i, "DID-" + i);
            assertTrue(form.isFinishing());
        }
        // Empty user and password fields are saved as empty strings, and the rows keep the order
        // in which they were added.
        assertEquals("Cam0,DID-0,,;Cam1,DID-1,,", savedCameras());
        assertEquals("connecting", text(row(1), R.id.camera_status));
        assertNotNull(PPPPCameraManagement.getPPPPCameraByDID("DID-1"));
        click(R.id.menu_btn_list_mode);
        // In list mode the add row is the entry point; this only checks that it starts the
        // chooser.
        click(R.id.addvidicon_listitem);
        nextStarted(main, AddCameraChooseActivity.class);
        // An empty intent opens the form in add mode with no DID filled in.
        Activity form = open(AddCameraActivity.class, new Intent()).get();
        save(form, "Cam2", "");
        assertFalse(form.isFinishing());
        assertEquals("Please enter the DID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addRefusesAListedDidAndStopsAt64Cameras() {
        start();
        addCamera("A", "DID-0", "admin", "");
        // A second add with the same DID is refused, so the first camera's name stays.
        addCamera("B", "DID-0", "admin", "");
        assertEquals("A,DID-0,admin,", savedCameras());
        // DID-0 plus 64 more makes 65 attempts; the count stops at 64, and the last attempt gets
        // no session.
        for (int i = 1; i <= 64; i++) {
            addCamera("C", "DID-" + i, "admin", "");
        }
        assertEquals(64, SystemValue.getCount());
        assertNull(PPPPCameraManagement.getPPPPCameraByDID("DID-64"));
    }

    @Test
    public void editCameraInEditMode() {
        start();
        // With no cameras, edit mode only shows a toast.
        click(R.id.menu_btn_edit);
        assertEquals("Please add a camera first", ShadowToast.getTextOfLatestToast());
        addCamera("Door", "DID-1", "admin", "pw");
        click(R.id.menu_btn_edit);
        // Edit mode hides the tab bar, and done brings it back.
        assertEquals(GONE, visibility(R.id.tabbar));
        click(R.id.main_done);
        assertEquals(VISIBLE, visibility(R.id.tabbar));
        click(R.id.menu_btn_edit);
        // A row tap in edit mode opens the form in edit mode, filled with the camera's saved
        // password.
        tapRow(0);
        Activity form = open(AddCameraActivity.class, nextStarted(main, AddCameraActivity.class)).get();
        assertEquals("pw", ((EditText) form.findViewById(R.id.add_camera_pwd)).getText().toString());
        // Changing the DID rewrites the saved row and moves the session, so the old DID has no
        // session and the new DID has one.
        save(form, "Gate", "DID-2");
        assertEquals("Gate,DID-2,admin,pw", savedCameras());
        assertEquals("Gate", SystemValue.getCameraItem(0).getName());
        assertNull(PPPPCameraManagement.getPPPPCameraByDID("DID-1"));
        assertNotNull(PPPPCameraManagement.getPPPPCameraByDID("DID-2"));
        // Saving leaves edit mode, so the done button is hidden again.
        assertEquals(INVISIBLE, visibility(R.id.main_done));
    }

    private boolean ticked(int position) {
        // Reads the check box of a newly built row, which shows the bean's selected flag.
        return ((CheckBox) row(position).findViewById(R.id.camera_check)).isChecked();
    }

    private void confirmDelete() {
        click(R.id.main_delete_camera);
        // Accepts the confirmation dialog that the delete button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deleteSelectedCameras() {
        start();
        addCamera("A", "DID-A", "admin", "");
        addCamera("B", "DID-B", "admin", "");
        click(R.id.menu_btn_del);
        // With nothing selected, delete opens no dialog.
        click(R.id.main_delete_camera);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tapRow(0);
        assertTrue(ticked(0) && !ticked(1));
        // Reverse flips each flag, select all sets every flag, and reversing when all are selected
        // clears them all.
        click(R.id.main_selectreverse);
        assertTrue(!ticked(0) && ticked(1));
        click(R.id.main_selectall);
        assertTrue(ticked(0) && ticked(1));
        click(R.id.main_selectreverse);
        assertFalse(ticked(0) || ticked(1));
        tapRow(1);
        confirmDelete();
        // Deleting B removes its saved row and closes its session, and delete mode stays open
        // while cameras remain.
        assertEquals("A,DID-A,admin,", savedCameras());
        assertNull(PPPPCameraManagement.getPPPPCameraByDID("DID-B"));
        assertEquals(VISIBLE, visibility(R.id.del_bottom_layout));
        click(R.id.main_selectall);
        confirmDelete();
        assertNull(savedCameras());
        // Deleting the last camera leaves delete mode: the bottom bar hides, the big add panel
        // shows and the tab bar returns.
        assertEquals(GONE, visibility(R.id.del_bottom_layout));
        assertEquals(VISIBLE, visibility(R.id.linear_add_new));
        assertEquals(VISIBLE, visibility(R.id.tabbar));
    }

    @Test
    public void refreshReconnectsEveryCameraBehindTheSpinner() throws Exception {
        start();
        addCamera("A", "DID-A", "admin", "");
        // Status 6 reads as offline before the refresh.
        reportStatus("DID-A", 6);
        click(R.id.refresh);
        // The spinner shows while the reconnect runs and hides once the sessions have reported;
        // the camera then reads 0, connecting, and the refresh button is back.
        assertEquals(VISIBLE, visibility(R.id.progressBar1));
        waitFor(() -> visibility(R.id.progressBar1) == GONE);
        assertEquals(0, SystemValue.getCameraItem(0).getStatus());
        assertEquals(VISIBLE, visibility(R.id.refresh));
    }

    private static void snapshot(String did, byte[] image) {
        // Passes the bytes and their length to the fragment as a session's snapshot report would.
        CameraFragment.cameraContext.PPPPSnapshot(PPPPCameraManagement.getPPPPCameraByDID(did), image, image.length);
        idle();
    }

    private static void sendJpeg(String did) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 8x8 JPEG, so the fragment can decode it into a bitmap.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        snapshot(did, out.toByteArray());
    }

    private static void answer(int button) {
        // Presses one button of the latest dialog, then resets the shadow so a later check for no
        // dialog sees only dialogs opened after this.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        ShadowAlertDialog.reset();
    }

    @Test
    public void playAnOnlineCameraAfterTheDefaultPasswordPrompt() {
        start();
        // An empty password makes the first tap on an online camera ask about the default
        // password; declining still starts the player with the name and snapshot.
        addCamera("Door", "DID-1", "admin", "");
        // Only after status 2, online, does a tap lead to playing.
        reportStatus("DID-1", 2);
        sendJpeg("DID-1");
        tapRow(0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        Activity player = open(PlayActivity.class, nextStarted(main, PlayActivity.class)).get();
        assertEquals("Door", text(player.findViewById(android.R.id.content), R.id.camera_name));
        assertNotNull(((ImageView) player.findViewById(R.id.camera_snapshot)).getDrawable());
        // Once declined, the prompt is not shown again for this camera.
        tapRow(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        nextStarted(main, PlayActivity.class);

        // A password of admin prompts as well, and accepting opens the password screen instead of
        // the player.
        addCamera("Gate", "DID-2", "admin", "admin");
        reportStatus("DID-2", 2);
        tapRow(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity password = open(SettingPasswordActivity.class, nextStarted(main, SettingPasswordActivity.class)).get();
        password.findViewById(R.id.setting_pwd_save).performClick();
        // Saving an empty password shows a toast and keeps the screen open.
        assertEquals("Please enter the new password", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.setting_new_pwd)).setText("secret");
        password.findViewById(R.id.setting_pwd_save).performClick();
        idle();
        assertTrue(password.isFinishing());
        // The new password is saved for DID-2 only, and its user is kept.
        assertEquals("Door,DID-1,admin,;Gate,DID-2,admin,secret", savedCameras());
        // After the change, an online report and a tap start the player without a prompt.
        reportStatus("DID-2", 2);
        tapRow(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        nextStarted(main, PlayActivity.class);
    }

    @Test
    public void tapOnACameraNotOnlineReconnectsItExceptStatus5() {
        start();
        addCamera("Door", "DID-1", "admin", "pw");
        // Tapping an offline camera (6) reconnects it, setting status 0 and starting nothing,
        // while a camera at status 5 is left as it is.
        reportStatus("DID-1", 6);
        tapRow(0);
        assertEquals(0, SystemValue.getCameraItem(0).getStatus());
        reportStatus("DID-1", 5);
        tapRow(0);
        assertEquals(5, SystemValue.getCameraItem(0).getStatus());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void appHomeShowsTheFirstFourCameras() {
        start();
        // Five cameras are added, but the home button's grid shows only the first four, the last
        // of them Cam3.
        for (int i = 0; i < 5; i++) {
            addCamera("Cam" + i, "DID-" + i, "admin", "pw");
        }
        click(R.id.app_home);
        Activity four = open(FourPlayActivity.class, nextStarted(main, FourPlayActivity.class)).get();
        assertEquals("Cam3", text(four.findViewById(R.id.cell3), R.id.camera_name));
    }

    @Test
    public void settingsOpenOnlyForAnOnlineCamera() {
        start();
        addCamera("Door", "DID-1", "admin", "pw");
        // The settings button of a camera that is not online only shows a toast.
        row(0).findViewById(R.id.camera_setting).performClick();
        assertEquals("The camera is not online", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        reportStatus("DID-1", 2);
        row(0).findViewById(R.id.camera_setting).performClick();
        Activity setting = open(SettingActivity.class, nextStarted(main, SettingActivity.class)).get();
        setting.findViewById(R.id.setting_password).performClick();
        // Settings passes the DID on to the password screen.
        assertEquals("DID-1", nextStarted(setting, SettingPasswordActivity.class).getStringExtra("cameraid"));
    }

    @Test
    public void deviceReportsReachTheList() {
        start();
        addCamera("Door", "DID-1", "admin", "pw");
        PPPPCamera camera = PPPPCameraManagement.getPPPPCameraByDID("DID-1");
        // A sub id set on the session is copied to the bean when the session reports its status.
        camera.m_nSubID = 7;
        reportStatus("DID-1", 2);
        assertEquals(7, SystemValue.getCameraItem(0).getSubId());
        assertEquals("online", text(row(0), R.id.camera_status));
        reportStatus("DID-1", 6);
        assertEquals("offline", text(row(0), R.id.camera_status));
        CameraFragment.cameraContext.receivePPPPMode(camera, 3);
        idle();
        assertEquals(3, SystemValue.getCameraItem(0).getMode());
        // Bytes that are not an image leave the snapshot unset, while a JPEG fills the row's
        // image.
        snapshot("DID-1", new byte[]{1, 2, 3});
        assertNull(SystemValue.getCameraItem(0).getImage());
        sendJpeg("DID-1");
        assertNotNull(((ImageView) row(0).findViewById(R.id.camera_snapshot)).getDrawable());
        // After the session is removed and the fragment detached, late reports go to the fragment;
        // the test passes as long as nothing throws.
        PPPPCameraManagement.removePPPPCameraByDID("DID-1");
        main.getFragmentManager().beginTransaction().remove(CameraFragment.cameraContext).commitNow();
        CameraFragment.cameraContext.receivePPPPConnectStatus(camera, 2);
        idle();
        CameraFragment.cameraContext.PPPPAlarmNotify(camera, 0);
    }

    private long alarmLogRows() {
        // Counts the alarm log rows for DID-1 that carry the motion alarm text.
        return DatabaseUtils.longForQuery(db(), "SELECT count(*) FROM alarmlog WHERE did = 'DID-1' AND content = 'Motion alarm'", null);
    }

    @Test
    public void motionAlarmLogsNotifiesAndRingsOnce() {
        start();
        addCamera("Door", "DID-1", "admin", "pw");
        PPPPCamera camera = PPPPCameraManagement.getPPPPCameraByDID("DID-1");
        // Of the two alarm types tried, type 1 logs nothing and starts nothing.
        CameraFragment.cameraContext.PPPPAlarmNotify(camera, 1);
        assertEquals(0, alarmLogRows());
        assertNull(shadowOf(main).getNextStartedActivity());

        CameraFragment.cameraContext.PPPPAlarmNotify(camera, 0);
        // A type 0 alarm logs a row, posts a notification whose title and text are the alarm and
        // the DID and which reopens MainActivity, and starts the ring screen.
        assertEquals(1, alarmLogRows());
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Motion alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("DID-1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent relaunch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        Intent ring = nextStarted(main, AlarmCallActivity.class);
        // A second alarm while the ring screen is open is logged, but it starts no second ring
        // screen.
        CameraFragment.cameraContext.PPPPAlarmNotify(camera, 0);
        assertEquals(2, alarmLogRows());
        assertNull(shadowOf(main).getNextStartedActivity());

        ActivityController<AlarmCallActivity> controller = open(AlarmCallActivity.class, ring);
        assertEquals("DID-1", text(controller.get().findViewById(android.R.id.content), R.id.alarm_did));
        controller.get().findViewById(R.id.alarm_close).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroying the ring screen clears the flag, so the next alarm rings again.
        controller.pause().stop().destroy();
        CameraFragment.cameraContext.PPPPAlarmNotify(camera, 0);
        nextStarted(main, AlarmCallActivity.class);
    }

    @Test
    public void scanWithoutCameraPermissionOpensNothing() {
        start();
        // Without the camera permission, scan shows a toast and starts nothing.
        click(R.id.menu_btn_scan);
        assertEquals("The camera permission is not granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scannedDidOpensTheAddForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        click(R.id.menu_btn_scan);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 1.
        assertEquals(1, request.requestCode);
        Activity scanner = open(QRCodeCaptureActivity.class, request.intent).get();
        Field field = QRCodeCaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame of width times height times 3/2 bytes, the size of a YUV preview frame,
        // holds no code, so the scanner stays open.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        // Encodes the DID as a QR code at the preview size and writes it into the luminance plane,
        // with dark modules as 0 and light ones as 255.
        BitMatrix code = new QRCodeWriter().encode("DID-QR-1", BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A readable frame ends the scanner with RESULT_OK.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Handing the result back to the main screen opens the add form with the scanned DID
        // filled in, and saving it adds the camera.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Activity add = open(AddCameraActivity.class, nextStarted(main, AddCameraActivity.class)).get();
        add.findViewById(R.id.add_camera_save).performClick();
        idle();
        assertEquals("DID-QR-1", SystemValue.getCameraItem(0).getDid());
    }
}
