/*
 * Shows the saved cameras in a list and keeps each camera's PPPPCamera connection wired to this
 * fragment's callbacks. Camera entries are kept in SystemValue and DataBaseHelper. Adding,
 * updating and deleting a camera change both of these, then the PPPPCameraManagement registry, and
 * then sendUpdateMessage refreshes the adapters and broadcasts "update_status". Connection-status,
 * mode and snapshot callbacks are turned into messages for PPPPMsgHandler, which updates
 * SystemValue and refreshes the lists. Alarm callbacks write a log row and may post a notification
 * or start AlarmCallActivity. A menu switches the list between a picture adapter, a list adapter
 * and an edit adapter with two modes.
 */
package com.galtelor.client.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtelor.adapter.CameraEditAdapter;
import com.galtelor.adapter.CameraListAdapterListMode;
import com.galtelor.adapter.CameraListAdapterPicMode;
import com.galtelor.base.BaseFragment;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.base.SharedData;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.activity.AddCameraActivity;
import com.galtelor.client.activity.AddCameraChooseActivity;
import com.galtelor.client.activity.AlarmCallActivity;
import com.galtelor.client.activity.FourPlayActivity;
import com.galtelor.client.activity.PlayActivity;
import com.galtelor.client.setting.SettingActivity;
import com.galtelor.client.setting.SettingPasswordActivity;
import com.galtelor.utils.DataBaseHelper;
import com.galtelor.zxing.QRCodeCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import object.gfvison.client.R;

import siepem.camera.core.PPPPCamera;

/**
 * Registered as alarm, bind-push, snapshot and status listener on every camera connected through
 * StartCameraPPPP, smartAddCamera or updateCamera, so a single instance receives events for all
 * cameras.
 */
public class CameraFragment extends BaseFragment implements OnClickListener, OnItemClickListener,
        PPPPCamera.IPPPPAlarmCallback, PPPPCamera.IPPPPBindPushCallback,
        PPPPCamera.IPPPPSnapshotCallback, PPPPCamera.IPPPPStatusCallback {
    /**
     * Used as the log tag only when a snapshot cannot be decoded.
     */
    private static final String TAG = "IpcamClientActivity";
    /**
     * Bundle keys written by receivePPPPConnectStatus and receivePPPPMode and read back by
     * PPPPMsgHandler. Both sides must use the same constants.
     */
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Message "what" for a snapshot refresh. It is kept apart from 0 (connection status) and 1
     * (mode), which PPPPMsgHandler also switches on.
     */
    final private int SNAPSHOT = 200;
    /**
     * Set to this instance on the first onCreateView, so it stays null until the fragment has
     * built its view.
     */
    public static CameraFragment cameraContext;
    /**
     * Both display adapters are static and are created in onCreateView. sendUpdateMessage
     * dereferences them, so it must not run before that.
     */
    public static CameraListAdapterListMode listAdapter_list = null;
    public static CameraListAdapterPicMode listAdapter_pic = null;
    private ProgressBar progressBar;
    private CameraEditAdapter editAdapter;
    private ImageButton imageButtonRefresh;
    private ImageButton imageButton_apphome;
    private DataBaseHelper DB = null;
    private Button btnEdit;
    private Button btnSelectAll;
    private Button btnSelectReverse;
    private Button btnDelCamera;
    private LinearLayout delBottomLayout;
    private TextView big_add_camera;
    private LinearLayout ipcam_ui;
    private ImageButton app_icon;
    private ImageView imgsj;
    private Button main_done;
    private TextView menu_bg;
    private TextView menu_bg2;
    private LinearLayout menu_btn;
    private LinearLayout menu_btn_add;
    private LinearLayout menu_btn_del;
    private LinearLayout menu_btn_edit;
    private LinearLayout menu_btn_scan;
    private LinearLayout menu_btn_list_mode;
    private LinearLayout menu_btn_pic_mode;
    private LinearLayout addCameraListHeader;
    private FrameLayout linear_add_new;
    /**
     * 0 selects the picture adapter and 1 the list adapter. It is saved as the string "0" or "1"
     * through PreferencesSetting and restored in onCreateView.
     */
    private int list_mode;
    /**
     * 0 means a row tap plays video, 1 means a tap opens the edit screen for that camera, and 2
     * means a tap toggles the row's selection for deletion.
     */
    private int editMode = 0;
    private ListView cameraListView = null;
    /**
     * Tracks whether the popup menu is open. Each handler that closes the menu clears it before
     * calling showMenu(false), so a main_edit toggle never starts from a stale value.
     */
    private boolean bShowMenu = false;
    /**
     * Cached so the layout is inflated and wired only once. Later onCreateView calls return the
     * same view with its adapters and listeners already in place.
     */
    View view = null;
    private static int cameraStatus;
    int old_sec = 0;

    /**
     * 改变cameraStatus
     *
     * @param status
     */
    public static void changerCameraStatus(int status) {
        cameraStatus = status;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.w("CameraFragment", " CameraFragment onAttach ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("CameraFragment", " CameraFragment onCreate ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.w("CameraFragment", " CameraFragment onCreateView ");
        // On first creation this finds the views, attaches the listeners, builds the three
        // adapters and restores the saved list mode. Every later call skips all of it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_camera, container, false);
            findView(view);
            setControlListener();
            listAdapter_list = new CameraListAdapterListMode(this);
            listAdapter_pic = new CameraListAdapterPicMode(this);
            editAdapter = new CameraEditAdapter(getActivity());
            cameraContext = this;
            DB = DataBaseHelper.getInstance(getActivity());
            bShowMenu = false;
            // The saved mode is a string, so a stored value that is not numeric makes
            // Integer.valueOf throw NumberFormatException.
            list_mode = Integer.valueOf(PreferencesSetting.getListMode(getActivity()));
            if (list_mode == 0) {
                System.out.println(" list_mode: 0");
                cameraListView.setAdapter(listAdapter_pic);
                // In picture mode the large add-camera placeholder stands in for an empty list.
                // With 0 cameras it is shown, and with 1 or more it is hidden. List mode shows the
                // header row instead.
                if (SystemValue.getCount() > 0) {
                    linear_add_new.setVisibility(View.GONE);
                } else {
                    linear_add_new.setVisibility(View.VISIBLE);
                }
                addCameraListHeader.setVisibility(View.GONE);
            } else {
                cameraListView.setAdapter(listAdapter_list);
                addCameraListHeader.setVisibility(View.VISIBLE);
                System.out.println(" list_mode: 1");
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w("CameraFragment", " CameraFragment onDestroyView ");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("CameraFragment", " CameraFragment onDestroy ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.w("CameraFragment", " CameraFragment onDetach ");
    }

    /**
     * Runs StartCameraPPPP on a new thread, after the 100 ms delay in StartPPPPThread, so the
     * caller does not wait for the sleeps between cameras.
     */
    public void startPPPP() {
        new Thread(new StartPPPPThread()).start();
    }

    private void StartCameraPPPP() {
        // Reconnects cameras one at a time with a 100 ms pause before each. For example, 10
        // cameras take at least 1 s plus the thread's initial 100 ms. Cameras without a registry
        // entry are skipped.
        int count = SystemValue.getCount();
        for (int i = 0; i < count; i++) {
            CameraParamsBean bean = SystemValue.getCameraItem(i);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            String did = bean.getDid();
            PPPPCamera camera = PPPPCameraManagement.getPPPPCameraByDID(did);
            if (camera != null) {
                // The sub ID is reset to 0 before reconnecting. onBindSuccess later saves whatever
                // sub ID the camera reports.
                camera.PPPP_SetSubID(0);
                camera.PPPP_SetAlarmListener(this);
                camera.PPPP_SetBindPushListener(this);
                camera.PPPP_SetSnapshotListener(this);
                camera.PPPP_RegisterStatusListener(this);
                // Closing before connecting forces a fresh connection even if the camera was
                // already connected or connecting.
                camera.PPPP_Close();
                camera.PPPP_Connect();
            }
        }
    }

    /**
     * 异步刷新
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Swaps the refresh button for the spinner so the refresh cannot be tapped again while one
         * is in progress.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            imageButtonRefresh.setVisibility(View.GONE);

        }

        /**
         * Starts the reconnect thread without waiting for it and then sleeps 5 s, so the spinner
         * always shows for about 5 s whatever the connection outcome.
         */
        @Override
        protected Void doInBackground(Void... params) {
            new Thread(new StartPPPPThread()).start();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Runs after the 5 s wait and puts the refresh button back in place of the spinner.
         */
        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            imageButtonRefresh.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

    /**
     * 刷新下设备
     */
    private void refreshCamera() {
        new GetDataTask().execute();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the menu views keep their layout space and other views
     * do not shift. The caller keeps bShowMenu in step with the state passed here.
     */
    private void showMenu(boolean bShow) {
        if (bShow) {
            imgsj.setVisibility(View.VISIBLE);
            menu_btn.setVisibility(View.VISIBLE);
            menu_bg.setVisibility(View.VISIBLE);

        } else {
            imgsj.setVisibility(View.INVISIBLE);
            menu_btn.setVisibility(View.INVISIBLE);
            menu_bg.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * 二维码扫描
     */
    private void startQRCodeScan() {
        // From version 6 on, a missing camera permission only shows a toast and returns. The
        // scanner is not started, and no permission request is made here.
        if (SharedData.ANDROID_VERSION >= 6) {
            if (!SystemValue.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
                showToast(R.string.string_no_camera_permission);
                return;
            }
        }

        Intent scanintent = new Intent(getActivity(), QRCodeCaptureActivity.class);
        // Request code 1 is the only case handled in onActivityResult.
        startActivityForResult(scanintent, 1);
    }

    /**
     * Looks up the views and attaches the menu click handlers.
     */
    private void findView(View view) {
        // Also attaches the handlers for the popup menu items. The list and button listeners are
        // attached separately in setControlListener, which must run after this so the views it
        // uses are set.
        cameraListView = (ListView) view.findViewById(R.id.listviewCamera);
        cameraListView.setFadingEdgeLength(0);
        imageButton_apphome = (ImageButton) view.findViewById(R.id.app_home);
        addCameraListHeader = (LinearLayout) view.findViewById(R.id.addvidicon_listitem);
        imageButtonRefresh = (ImageButton) view.findViewById(R.id.refresh);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        btnEdit = (Button) view.findViewById(R.id.main_edit);
        btnSelectAll = (Button) view.findViewById(R.id.main_selectall);
        btnSelectReverse = (Button) view.findViewById(R.id.main_selectreverse);
        btnDelCamera = (Button) view.findViewById(R.id.main_delete_camera);
        delBottomLayout = (LinearLayout) view.findViewById(R.id.del_bottom_layout);
        ipcam_ui = (LinearLayout) view.findViewById(R.id.ipcam_ui);
        imgsj = (ImageView) view.findViewById(R.id.img_sj);
        menu_btn = (LinearLayout) view.findViewById(R.id.menu_btn);
        menu_btn_scan = (LinearLayout) view.findViewById(R.id.menu_btn_scan);
        menu_btn_add = (LinearLayout) view.findViewById(R.id.menu_btn_add);
        menu_btn_edit = (LinearLayout) view.findViewById(R.id.menu_btn_edit);
        menu_btn_del = (LinearLayout) view.findViewById(R.id.menu_btn_del);
        menu_btn_pic_mode = (LinearLayout) view.findViewById(R.id.menu_btn_pic_mode);
        menu_btn_list_mode = (LinearLayout) view.findViewById(R.id.menu_btn_list_mode);
        app_icon = (ImageButton) view.findViewById(R.id.app_icon);
        main_done = (Button) view.findViewById(R.id.main_done);
        menu_bg = (TextView) view.findViewById(R.id.menu_bg);
        menu_bg2 = (TextView) view.findViewById(R.id.menu_bg2);
        linear_add_new = (FrameLayout) view.findViewById(R.id.linear_add_new);
        big_add_camera = (TextView) view.findViewById(R.id.big_add_camera);
        // Opens the same add-camera chooser as the menu's add item and the list header.
        big_add_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), AddCameraChooseActivity.class);
                startActivity(in);
            }
        });

        // Switches to list mode. menu_bg2 is shown briefly and hidden 5 ms later by splashhandler.
        // The choice is saved so onCreateView restores it next time.
        menu_btn_list_mode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
                addCameraListHeader.setVisibility(View.VISIBLE);
                linear_add_new.setVisibility(View.GONE);
                menu_bg2.setVisibility(View.VISIBLE);
                cameraListView.setAdapter(listAdapter_list);
                Handler handler = new Handler();
                handler.postDelayed(new splashhandler(), 5);
                PreferencesSetting.setListMode(getActivity(), "1");
                list_mode = 1;
            }
        });
        // Switches to picture mode. The header row is hidden, and the large placeholder appears
        // only when there are no cameras.
        menu_btn_pic_mode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
                addCameraListHeader.setVisibility(View.GONE);
                cameraListView.setAdapter(listAdapter_pic);
                PreferencesSetting.setListMode(getActivity(), "0");
                list_mode = 0;
                if (SystemValue.getCount() == 0) {
                    linear_add_new.setVisibility(View.VISIBLE);
                } else {
                    linear_add_new.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the menu background or the main area closes an open menu without doing anything
        // else.
        menu_bg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
            }
        });
        ipcam_ui.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
            }
        });
        // Leaves edit or delete mode through onBtnDone.
        main_done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnDone();
            }
        });
        // The menu is closed before the scanner starts, so it is not left open when the user
        // returns.
        menu_btn_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
                startQRCodeScan();
            }
        });
        menu_btn_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
                Intent in = new Intent(getActivity(), AddCameraChooseActivity.class);
                startActivity(in);
            }
        });
        // Edit mode needs at least one camera. With 0 cameras it only shows a toast, and the
        // adapter and editMode stay unchanged.
        menu_btn_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
                int count = SystemValue.getCount();
                if (count == 0)
                    showToast(R.string.main_plea_addcam);
                else {

                    // Puts the edit adapter on the list in its non-delete form and hides the
                    // toolbar buttons and tab bar. Setting editMode to 1 makes onItemClick open
                    // the edit screen instead of playing.
                    editAdapter.setDelMode(false);
                    cameraListView.setAdapter(editAdapter);
                    imageButton_apphome.setVisibility(View.INVISIBLE);
                    btnEdit.setVisibility(View.INVISIBLE);
                    addCameraListHeader.setVisibility(View.GONE);
                    app_icon.setVisibility(View.VISIBLE);
                    main_done.setVisibility(View.VISIBLE);
                    MainActivity.main_activity.showTabbar(false);
                    editMode = 1;

                }
            }
        });
        // Delete mode is the same as edit mode except that the adapter is in delete form and the
        // bottom bar with select-all, reverse and delete is shown. Setting editMode to 2 makes row
        // taps toggle selection.
        menu_btn_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(false);
                int count = SystemValue.getCount();
                if (count == 0)
                    showToast(R.string.main_plea_addcam);
                else {

                    editAdapter.setDelMode(true);
                    cameraListView.setAdapter(editAdapter);
                    imageButton_apphome.setVisibility(View.INVISIBLE);
                    btnEdit.setVisibility(View.INVISIBLE);
                    addCameraListHeader.setVisibility(View.GONE);
                    app_icon.setVisibility(View.VISIBLE);
                    main_done.setVisibility(View.VISIBLE);
                    delBottomLayout.setVisibility(View.VISIBLE);
                    MainActivity.main_activity.showTabbar(false);
                    editMode = 2;

                }
            }
        });
        // The header row is only visible in list mode. It opens the add-camera chooser.
        addCameraListHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), AddCameraChooseActivity.class);
                startActivity(in);

            }
        });
        imageButtonRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCamera();

            }
        });


        // Opens FourPlayActivity. The button is hidden while edit or delete mode is active.
        imageButton_apphome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), FourPlayActivity.class);
                startActivity(in);
            }
        });

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String uid = data.getExtras().getString("qr_scan_result");
                    uid = uid.trim();
                    Intent in = new Intent(getActivity(), AddCameraActivity.class);
                    in.putExtra("cameraid", uid);
                    startActivity(in);
                }

        }
    }

    /**
     * Puts back the adapter for the saved list_mode and the normal toolbar and tab bar. Resets
     * editMode to 0 so taps play video again.
     */
    void onBtnDone() {
        if (list_mode == 0) {
            cameraListView.setAdapter(listAdapter_pic);
            addCameraListHeader.setVisibility(View.GONE);
        } else {
            cameraListView.setAdapter(listAdapter_list);
            addCameraListHeader.setVisibility(View.VISIBLE);
        }
        imageButton_apphome.setVisibility(View.VISIBLE);
        btnEdit.setVisibility(View.VISIBLE);
        app_icon.setVisibility(View.INVISIBLE);
        main_done.setVisibility(View.INVISIBLE);
        delBottomLayout.setVisibility(View.GONE);
        MainActivity.main_activity.showTabbar(true);
        editMode = 0;
    }

    /**
     * Routes the list's item taps to onItemClick and the four buttons to onClick.
     */
    private void setControlListener() {
        cameraListView.setOnItemClickListener(this);
        btnEdit.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnSelectReverse.setOnClickListener(this);
        btnDelCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.main_edit:
                bShowMenu = !bShowMenu;
                showMenu(bShowMenu);

                break;
            case R.id.main_selectall:
                SystemValue.selectAll(true);
                // The adapter is notified after the selection changes in SystemValue, so its rows
                // redraw with the new state.
                editAdapter.notifyDataSetChanged();
                break;
            case R.id.main_selectreverse:
                SystemValue.reverseSelect(false);
                editAdapter.notifyDataSetChanged();
                break;
            case R.id.main_delete_camera:
                // Deletion asks for confirmation only when the edit adapter reports a selection.
                // Otherwise the tap does nothing.
                if (editAdapter.hasSelect)
                    showDelSureDialog();
                break;
        }
    }

    /**
     * Adds a camera only while there are fewer than 64. At 64 the call is ignored silently. If
     * SystemValue.addCamera returns false, nothing is written to the database and no connection is
     * made.
     */
    public void smartAddCamera(String name, String did, String user, String pwd) {
        if (SystemValue.getCount() < 64) {
            if (SystemValue.addCamera(name, did, user, pwd, 0)) {
                cameraListView.setVisibility(View.VISIBLE);
                linear_add_new.setVisibility(View.GONE);
                // The entry is added to memory first and to the database second. A connection
                // object is then created and connected with this fragment as its listener.
                DB.createCamera(name, did, user, pwd);
                PPPPCamera camera = PPPPCameraManagement.createPPPPCamera(did, user, pwd);
                if (camera != null) {
                    Log.w("CameraActivity333", "smartAddCamera did: " + did);
                    camera.PPPP_SetAlarmListener(this);
                    camera.PPPP_SetBindPushListener(this);
                    camera.PPPP_SetSnapshotListener(this);
                    camera.PPPP_RegisterStatusListener(this);
                    camera.PPPP_Close();
                    camera.PPPP_Connect();
                } else
                    SystemValue.updateCameraStatus(did, 5);
                sendUpdateMessage();
            }
        }
    }

    /**
     * All three adapters are refreshed because any of them may be on the list. The broadcast goes
     * through getActivity(), so a detached fragment sends none.
     */
    public void sendUpdateMessage() {
        listAdapter_list.notifyDataSetChanged();
        listAdapter_pic.notifyDataSetChanged();
        editAdapter.notifyDataSetChanged();
        Intent in = new Intent("update_status");
        if (getActivity() != null)
            getActivity().sendBroadcast(in);
    }

    /**
     * Only when SystemValue accepts the change are the database and connection registry updated.
     * The old DID's connection is removed before one is created for the new DID, user and
     * password. The fragment then leaves edit mode.
     */
    public void updateCamera(String old_did, String did, String name, String user, String pwd) {
        if (SystemValue.updateCamera(old_did, name, did, user, pwd)) {
            DB.updateCamera(old_did, name, did, user, pwd);
            PPPPCameraManagement.removePPPPCameraByDID(old_did);
            PPPPCamera camera = PPPPCameraManagement.createPPPPCamera(did, user, pwd);
            if (camera != null) {
                camera.PPPP_SetAlarmListener(this);
                camera.PPPP_SetBindPushListener(this);
                camera.PPPP_SetSnapshotListener(this);
                camera.PPPP_RegisterStatusListener(this);
                camera.PPPP_Close();
                camera.PPPP_Connect();
            } else
                SystemValue.updateCameraStatus(did, 5);
            onBtnDone();
            sendUpdateMessage();
        }
    }

    /**
     * On confirmation, each selected DID is removed from the database and the registry only if
     * SystemValue.delCamera returns true for it. Cancel only closes the dialog.
     */
    private void showDelSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.del_alert);
        builder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        ArrayList<String> didList = SystemValue.getSelectedCamera();
                        for (int i = 0; i < didList.size(); i++) {
                            String did = didList.get(i);
                            if (SystemValue.delCamera(did)) {
                                DB.deleteCamera(did);
                                PPPPCameraManagement.removePPPPCameraByDID(did);
                            }
                        }
                        sendUpdateMessage();
                        // If no cameras remain, the fragment leaves delete mode as onBtnDone
                        // would, hides the list and, in picture mode, shows the large add
                        // placeholder.
                        if (editAdapter.getCount() == 0) {
                            cameraListView.setVisibility(View.GONE);
                            editMode = 0;
                            if (list_mode == 0) {
                                cameraListView.setAdapter(listAdapter_pic);
                                linear_add_new.setVisibility(View.VISIBLE);
                                addCameraListHeader.setVisibility(View.GONE);
                            } else {
                                cameraListView.setAdapter(listAdapter_list);
                                addCameraListHeader.setVisibility(View.VISIBLE);
                                linear_add_new.setVisibility(View.GONE);
                            }
                            imageButton_apphome.setVisibility(View.VISIBLE);
                            btnEdit.setVisibility(View.VISIBLE);
                            app_icon.setVisibility(View.INVISIBLE);
                            main_done.setVisibility(View.INVISIBLE);
                            delBottomLayout.setVisibility(View.GONE);
                            MainActivity.main_activity.showTabbar(true);
                        }
                        // Redraws the edit adapter once more after any mode change, so the list
                        // reflects the deletions.
                        editAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    /**
     * The action depends on the camera's status. Status 5 does nothing. Status 2 opens the player,
     * possibly after a password prompt. Any other status asks the existing connection to connect
     * again and returns without opening anything.
     */
    public void playVideo(int position) {
        bShowMenu = false;
        showMenu(false);
        CameraParamsBean bean = SystemValue.getCameraItem(position);
        if (bean != null) {
            int status = bean.getStatus();
            switch (status) {
                case 5:
                    break;
                case 2: {
                    final String did = bean.getDid();
                    final String user = bean.getUser();
                    final String pwd = bean.getPwd();
                    final String name = bean.getName();
                    final int mode = bean.getMode();
                    // The prompt shows only while the per-DID tip flag is set and the user is
                    // "admin" with a password of "" or "admin". For example, admin/1234 goes
                    // straight to the player.
                    boolean bChangePasswordTip = PreferencesSetting.getChangePwdTipState(getActivity(), did);
                    if (bChangePasswordTip && ((user.equals("admin") && pwd.equals("")) || (user.equals("admin") && pwd.equals("admin")))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.string_change_pwd);
                        builder.setTitle("");
                        // "Change now" opens the password screen and does not start playback.
                        builder.setPositiveButton(R.string.string_change_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent in = new Intent(getActivity(), SettingPasswordActivity.class);
                                in.putExtra("cameraid", did);
                                in.putExtra("camera_name", name);
                                startActivity(in);
                            }
                        });
                        // "Don't show again" clears the flag for this DID and then plays, so later
                        // taps skip the prompt.
                        builder.setNegativeButton(R.string.string_not_show_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferencesSetting.setChangePwdTipState(getActivity(), did, false);
                                Intent in = new Intent(getActivity(), PlayActivity.class);
                                in.putExtra("camera_name", name);
                                in.putExtra("cameraid", did);
                                in.putExtra("camera_type", mode);
                                startActivity(in);
                            }
                        });
                        builder.create().show();
                    } else {
                        // The player receives the camera's name, DID and mode as intent extras.
                        Intent in = new Intent(getActivity(), PlayActivity.class);
                        in.putExtra("camera_name", name);
                        in.putExtra("cameraid", did);
                        in.putExtra("camera_type", mode);
                        startActivity(in);
                    }
                    break;
                }
                default:
                    String did = bean.getDid();
                    PPPPCamera camera = PPPPCameraManagement.getPPPPCameraByDID(did);
                    if (camera != null) {
                        camera.PPPP_Connect();
                    }
                    return;
            }
        }
    }

    /**
     * Settings open only for a camera whose status is 2. For any other status a toast is shown
     * instead.
     */
    public void showSetting(int position) {
        CameraParamsBean bean = SystemValue.getCameraItem(position);
        if (bean.getStatus() == 2) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("cameraid", bean.getDid());
            intent.putExtra("camera_name", bean.getName());
            startActivity(intent);
        } else {
            showToast(R.string.main_setting_prompt);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        bShowMenu = false;
        showMenu(false);
        if (editMode == 1) {
            if (editAdapter != null) {
                CameraParamsBean bean = SystemValue.getCameraItem(position);
                String name = bean.getName();
                String did = bean.getDid();
                String user = bean.getUser();
                String pwd = bean.getPwd();
                Intent in = new Intent(getActivity(), AddCameraActivity.class);
                // camera_option 2 tells AddCameraActivity to open the existing entry, with its
                // current name, DID, user and password filled in.
                in.putExtra("camera_option", 2);
                in.putExtra("camera_name", name);
                in.putExtra("cameraid", did);
                in.putExtra("camera_user", user);
                in.putExtra("camera_pwd", pwd);
                startActivity(in);
            }
        } else if (editMode == 2) {
            // In delete mode a tap flips the row's selected flag in SystemValue. The edit adapter
            // is redrawn so the checkmark follows.
            CameraParamsBean bean = SystemValue.getCameraItem(position);
            boolean selected = bean.isSelected();
            bean.setSelected(!selected);
            editAdapter.notifyDataSetChanged();
        } else {
            playVideo(position);
        }
    }

    /**
     * Incremented for each notification, so each alarm gets its own notification ID and does not
     * replace the previous one.
     */
    private int notificationId = 0;

    /**
     * Synchronized so concurrent alarms do not interleave the database insert and notification
     * steps. Only alarm type 0 is handled, while attached.
     */
    @Override
    public void PPPPAlarmNotify(PPPPCamera camera, int nAlarmType) {
        synchronized (this) {
            if (nAlarmType == 0 && isAdded()) {
                Date date = new Date();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置时间格式
                String strDate = f.format(date);
                // The alarm log row stores the camera's DID, the localized motion-alarm text and
                // the current time formatted as year-month-day and 24-hour time.
                DB.insertAlarmLogToDB(camera.m_strDID, getResources().getString(R.string.alerm_motion_alarm), strDate);
                // The two global switches are checked separately, so one alarm can produce a
                // notification, a ring screen, both or neither.
                if (SharedData.g_bPushState) {
                    showNotification(camera.m_strDID, nAlarmType);
                }
                if (SharedData.g_bAlarmRingState) {
                    showRingCall(camera.m_strDID, nAlarmType);
                }
            }
        }
    }


    /**
     * The global flag is set right after the ring screen starts, so further alarms do not start
     * another. This class never clears the flag.
     */
    private void showRingCall(String did, int nAlarmType) {
        if (!SharedData.g_bOpenAlarmCallDlg) {
            Intent ringIntent = new Intent(getActivity(), AlarmCallActivity.class);
            ringIntent.putExtra("CAMERA_DID", did);
            ringIntent.putExtra("ALARM_TYPE", nAlarmType);
            // FLAG_ACTIVITY_NEW_TASK lets the ring screen start even when no activity task is in
            // front.
            ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(ringIntent);
            SharedData.g_bOpenAlarmCallDlg = true;
        }
    }

    /**
     * Tapping the notification launches MainActivity like the launcher icon. Every alarm uses
     * request code 0 with FLAG_UPDATE_CURRENT, so all notifications share one PendingIntent.
     * Auto-cancel removes each notification once it is tapped.
     */
    private void showNotification(String did, int nAlarmType) {
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.app, did, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notificationId++;
        // The title is the localized motion-alarm text and the body is the camera's DID.
        notification.setLatestEventInfo(getActivity(), getResources().getString(R.string.alerm_motion_alarm), did, pendingIntent);
        manager.notify(notificationId, notification);
    }

    @Override
    public void onBindSuccess(PPPPCamera camera) {
        // Saves the sub ID the camera reports after a successful push bind. StartCameraPPPP reset
        // it to 0 before connecting.
        Log.w("CameraActivity", "onBindSuccess  did: " + camera.m_strDID + " subid: " + camera.m_nSubID);
        SystemValue.updateSubid(camera.m_strDID, camera.m_nSubID);
    }

    @Override
    public void onBindFail(PPPPCamera camera) {

    }

    @Override
    public void onUnBindSuccess(PPPPCamera camera) {

    }

    @Override
    public void onUnBindFail(PPPPCamera camera) {

    }

    @Override
    public void PPPPSnapshot(PPPPCamera camera, byte[] bImage, int len) {
        // BitmapFactory returns null for bytes it cannot decode. Such a snapshot is logged and
        // dropped.
        Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
        if (bmp == null)
            Log.d(TAG, "bmp can't be decode...");
        else {
            // A refresh is queued only when SystemValue accepts the image for this DID, and the
            // list is redrawn on the handler's thread.
            if (SystemValue.updateCameraImage(camera.m_strDID, bmp)) {
                PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
            }
        }
    }

    /**
     * Created with the fragment, so it handles messages on the thread that built the fragment. It
     * does the work sent from the camera callbacks: what 0 updates connection status, what 1
     * updates mode and SNAPSHOT only redraws. Every handled message ends with sendUpdateMessage.
     */
    private Handler PPPPMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgType = msg.what;
            String did = bd.getString(STR_DID);
            Log.w("PPPPMsgHandler", "did==" + did + "  msgType=" + msgType);
            switch (msgType) {
                case 0:// 接收内部消息
                    SystemValue.updateCameraStatus(did, msgParam);
                    PPPPCamera camera = PPPPCameraManagement.getPPPPCameraByDID(did);
                    // For status 5, 3, 6, 7, 8 or 9 the connection is closed. Any other status
                    // leaves it open.
                    if (msgParam == 5 || msgParam == 3 || msgParam == 6 || msgParam == 7 || msgParam == 8 || msgParam == 9) {
                        if (camera != null)
                            camera.PPPP_Close();
                    }
                    // On status 2 the fragment registers itself again as bind listener and binds
                    // push with the global token. onBindSuccess then saves the sub ID.
                    if (msgParam == 2 && camera != null) {
                        camera.PPPP_SetBindPushListener(CameraFragment.this);
                        camera.PPPP_BindPush(true, SharedData.XGToken);
                    }
                    sendUpdateMessage();
                    break;
                case 1:
                    SystemValue.updateCameraMode(did, msgParam);
                    sendUpdateMessage();
                    break;
                case SNAPSHOT:
                    sendUpdateMessage();
                    break;
            }
        }
    };


    @Override
    public void receivePPPPConnectStatus(PPPPCamera camera, int status) {
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = 0;
        bd.putInt(STR_MSG_PARAM, status);
        bd.putString(STR_DID, camera.m_strDID);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    @Override
    public void receivePPPPMode(PPPPCamera camera,int mode) {
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = 1;
        bd.putInt(STR_MSG_PARAM, mode);
        bd.putString(STR_DID, camera.m_strDID);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * Posted 5 ms after switching to list mode to hide menu_bg2 again.
     */
    class splashhandler implements Runnable {
        @Override
        public void run() {
            menu_bg2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Waits 100 ms and then reconnects every camera. An exception from the sleep or any camera
     * call is caught here and stops the remaining cameras in that pass.
     */
    class StartPPPPThread implements Runnable {
        public void run() {
            try {
                Thread.sleep(100);
                StartCameraPPPP();
            } catch (Exception e) {
            }
        }

    }

}
