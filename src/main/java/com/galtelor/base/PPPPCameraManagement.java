/*
 * Keeps one PPPPCamera session per DID in a static map shared by the whole process. Every access
 * is synchronized on the class, so session threads and the UI see one consistent map. Removing a
 * DID also closes its session.
 */
package com.galtelor.base;

import java.util.HashMap;

import siepem.camera.core.PPPPCamera;

/**
 * One camera session per DID.
 */
public class PPPPCameraManagement {
    private static final HashMap<String, PPPPCamera> cameras = new HashMap<String, PPPPCamera>();

    /**
     * Returns null when a session for that DID is kept already.
     */
    public static synchronized PPPPCamera createPPPPCamera(String did, String user, String pwd) {
        if (cameras.containsKey(did)) {
            // The existing session is left untouched, so a caller that needs it must fetch it with
            // getPPPPCameraByDID.
            return null;
        }
        PPPPCamera camera = new PPPPCamera(did, user, pwd);
        cameras.put(did, camera);
        return camera;
    }

    public static synchronized PPPPCamera getPPPPCameraByDID(String did) {
        return cameras.get(did);
    }

    public static synchronized void removePPPPCameraByDID(String did) {
        // An unknown DID removes nothing and closes nothing.
        PPPPCamera camera = cameras.remove(did);
        if (camera != null) {
            camera.PPPP_Close();
        }
    }
}
