/*
 * Holds one camera's settings and the live state the UI shows: name, DID and login, the last
 * reported status, mode and sub id, the latest snapshot, and the selection flag used in delete
 * mode. The bean has no locking of its own, and SystemValue makes its changes through synchronized
 * methods. set replaces only the four identity fields, so the live state survives an edit.
 */
package com.galtelor.bean;

import android.graphics.Bitmap;

public class CameraParamsBean {
    private String name;
    private String did;
    private String user;
    private String pwd;
    private int status;
    private int mode;
    private int subId;
    private Bitmap image;
    private boolean selected;

    /**
     * Goes through set, so construction and edits assign the identity fields the same way; mode,
     * subId, image and selected keep their default values.
     */
    public CameraParamsBean(String name, String did, String user, String pwd, int status) {
        set(name, did, user, pwd);
        this.status = status;
    }

    public void set(String name, String did, String user, String pwd) {
        this.name = name;
        this.did = did;
        this.user = user;
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public String getDid() {
        return did;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
