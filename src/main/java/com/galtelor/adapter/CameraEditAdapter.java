/*
 * Feeds the camera list to a ListView for the edit and delete screens, reading every row straight
 * from SystemValue's shared list, so it keeps no copy of its own. setDelMode turns the check boxes
 * on or off and redraws. Each redraw first recomputes hasSelect from SystemValue's selected DIDs,
 * so code that changes selections must call notifyDataSetChanged before it reads hasSelect.
 */
package com.galtelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;

import object.gfvison.client.R;

/**
 * Edit and delete mode: each row shows the name and DID, and in delete mode a check box with the
 * camera's selected flag.
 */
public class CameraEditAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts false, so rows show no check box until setDelMode(true) is called.
     */
    private boolean delMode = false;
    /**
     * True when at least one camera is selected, as of the last notifyDataSetChanged.
     */
    public boolean hasSelect = false;

    public CameraEditAdapter(Context context) {
        this.context = context;
    }

    public void setDelMode(boolean delMode) {
        this.delMode = delMode;
        notifyDataSetChanged();
    }

    /**
     * Overridden so hasSelect is refreshed on every redraw, including the one setDelMode triggers;
     * each refresh walks the whole camera list.
     */
    @Override
    public void notifyDataSetChanged() {
        hasSelect = !SystemValue.getSelectedCamera().isEmpty();
        super.notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift when a camera earlier in the list is
        // deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field below is set again and nothing from
        // the previous camera stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.camera_edit_item, parent, false);
        }
        CameraParamsBean bean = SystemValue.getCameraItem(position);
        ((TextView) convertView.findViewById(R.id.camera_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.camera_did)).setText(bean.getDid());
        CheckBox check = (CheckBox) convertView.findViewById(R.id.camera_check);
        // The check state is set even while the box is hidden, so turning delete mode on shows the
        // current selection at once.
        check.setVisibility(delMode ? View.VISIBLE : View.GONE);
        check.setChecked(bean.isSelected());
        return convertView;
    }
}
