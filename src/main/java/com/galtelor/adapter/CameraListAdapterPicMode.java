/*
 * Reuses the list-mode row logic with the picture layout, and in bind shows the camera's latest
 * snapshot in place of the DID text.
 */
package com.galtelor.adapter;

import android.view.View;
import android.widget.ImageView;

import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.main.CameraFragment;

import object.gfvison.client.R;

/**
 * Picture mode: each row shows the latest snapshot, over a placeholder until one arrives, with
 * the name, the status and a settings button.
 */
public class CameraListAdapterPicMode extends CameraListAdapterListMode {

    public CameraListAdapterPicMode(CameraFragment fragment) {
        super(fragment, R.layout.camera_list_item_pic);
    }

    /**
     * Called for every row, so a recycled row gets this camera's image, or null when no snapshot
     * has been stored yet.
     */
    @Override
    void bind(View view, CameraParamsBean bean) {
        ((ImageView) view.findViewById(R.id.camera_snapshot)).setImageBitmap(bean.getImage());
    }
}
