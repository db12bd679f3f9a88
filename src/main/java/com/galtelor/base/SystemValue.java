/*
 * Holds the process-wide list of cameras that every adapter and screen reads, and each method is
 * synchronized on the class so session threads and the UI see one consistent list. Cameras are
 * found by DID with a linear scan, so most calls cost time in proportion to the list size. An
 * update that names an unknown DID does nothing and returns false where the method returns a
 * value. getCameraItem and getCamera return the live bean, so callers change it in place.
 */
package com.galtelor.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Process;

import com.galtelor.bean.CameraParamsBean;

import java.util.ArrayList;

/**
 * The cameras every screen shows, in the order they were added.
 */
public class SystemValue {
    private static final ArrayList<CameraParamsBean> cameraList = new ArrayList<CameraParamsBean>();

    public static synchronized int getCount() {
        return cameraList.size();
    }

    /**
     * Returns null for a position past the list.
     */
    public static synchronized CameraParamsBean getCameraItem(int position) {
        // The bounds check turns a stale adapter position, such as 1 in a one-camera list or -1,
        // into null instead of an exception.
        if (position < 0 || position >= cameraList.size()) {
            return null;
        }
        return cameraList.get(position);
    }

    public static synchronized CameraParamsBean getCamera(String did) {
        for (CameraParamsBean bean : cameraList) {
            // Returns the first bean whose DID equals the argument; a null argument matches
            // nothing.
            if (bean.getDid().equals(did)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Refuses a DID that is listed already.
     */
    public static synchronized boolean addCamera(String name, String did, String user, String pwd, int status) {
        if (getCamera(did) != null) {
            return false;
        }
        // The new bean starts unselected, with mode and subId 0 and no image.
        cameraList.add(new CameraParamsBean(name, did, user, pwd, status));
        return true;
    }

    public static synchronized boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
        CameraParamsBean bean = getCamera(oldDid);
        if (bean == null) {
            return false;
        }
        // Changes the bean in place, so its list position, status, mode, image and selection
        // survive even when the DID changes.
        bean.set(name, did, user, pwd);
        return true;
    }

    public static synchronized boolean delCamera(String did) {
        // getCamera gives null for an unknown DID, and ArrayList.remove(null) finds no null entry
        // and returns false, so nothing is removed.
        return cameraList.remove(getCamera(did));
    }

    public static synchronized void updateCameraStatus(String did, int status) {
        CameraParamsBean bean = getCamera(did);
        if (bean != null) {
            bean.setStatus(status);
        }
    }

    public static synchronized void updateCameraMode(String did, int mode) {
        CameraParamsBean bean = getCamera(did);
        if (bean != null) {
            bean.setMode(mode);
        }
    }

    public static synchronized void updateSubid(String did, int subId) {
        CameraParamsBean bean = getCamera(did);
        if (bean != null) {
            bean.setSubId(subId);
        }
    }

    public static synchronized boolean updateCameraImage(String did, Bitmap image) {
        CameraParamsBean bean = getCamera(did);
        if (bean == null) {
            return false;
        }
        bean.setImage(image);
        return true;
    }

    public static synchronized void selectAll(boolean selected) {
        for (CameraParamsBean bean : cameraList) {
            bean.setSelected(selected);
        }
    }

    /**
     * Inverts every camera's selection; the flag does not change that.
     */
    public static synchronized void reverseSelect(boolean selected) {
        for (CameraParamsBean bean : cameraList) {
            bean.setSelected(!bean.isSelected());
        }
    }

    /**
     * Builds a new list on each call, so callers may keep or change it; an empty result means
     * nothing is selected.
     */
    public static synchronized ArrayList<String> getSelectedCamera() {
        ArrayList<String> didList = new ArrayList<String>();
        for (CameraParamsBean bean : cameraList) {
            if (bean.isSelected()) {
                didList.add(bean.getDid());
            }
        }
        return didList;
    }

    /**
     * Not synchronized because it touches no shared state; it asks the system whether this process
     * and user hold the permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
