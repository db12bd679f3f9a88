/*
 * Builds the rows of the main camera list from SystemValue's shared list, with a settings button
 * that hands the row's position back to the owning CameraFragment. getView fills the parts that
 * both display modes share and then calls bind for the part that depends on the mode. The
 * picture-mode subclass overrides bind and passes its own layout through the package-private
 * constructor. statusText maps the device's numeric status to a string resource.
 */
package com.galtelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.main.CameraFragment;

import object.gfvison.client.R;

/**
 * List mode: each row shows the camera's name, DID and status, and a settings button.
 */
public class CameraListAdapterListMode extends BaseAdapter {
    private CameraFragment fragment;
    /**
     * Layout resource inflated for each new row; a subclass picks its own through the second
     * constructor.
     */
    private int layout;

    public CameraListAdapterListMode(CameraFragment fragment) {
        this(fragment, R.layout.camera_list_item_list);
    }

    /**
     * Package-private, so only code in this package, such as the picture-mode subclass, can swap
     * the layout.
     */
    CameraListAdapterListMode(CameraFragment fragment, int layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return SystemValue.getCount();
    }

    @Override
    public Object getItem(int position) {
        return SystemValue.getCameraItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        CameraParamsBean bean = SystemValue.getCameraItem(position);
        ((TextView) convertView.findViewById(R.id.camera_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.camera_status)).setText(statusText(bean.getStatus()));
        // A new listener is attached on every call, so a recycled row always reports its current
        // position and not the one it was first built for.
        convertView.findViewById(R.id.camera_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showSetting(position);
            }
        });
        // Runs last so that a subclass fills its own views after the shared ones; here it sets the
        // DID text.
        bind(convertView, bean);
        return convertView;
    }

    void bind(View view, CameraParamsBean bean) {
        ((TextView) view.findViewById(R.id.camera_did)).setText(bean.getDid());
    }

    /**
     * Only 2 counts as online and only 0 as connecting; every other code, such as -1 for a camera
     * loaded but not yet reported or 6, reads as offline, which the tests see as online,
     * connecting and offline.
     */
    static int statusText(int status) {
        if (status == 2) {
            return R.string.camera_status_online;
        }
        return status == 0 ? R.string.camera_status_connecting : R.string.camera_status_offline;
    }
}
