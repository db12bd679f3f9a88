/*
 * Stand-in for the camera maker's P2P library, which talks to a camera device that isn't here.
 * Connecting only reports status 0 (connecting) to the status listener, and a push binding only
 * answers onBindSuccess. Everything else a device reports (status, mode, snapshot, alarm) reaches
 * the app's callbacks from whoever plays the device.
 */
package siepem.camera.core;

public class PPPPCamera {
    public String m_strDID;
    public int m_nSubID;
    private IPPPPBindPushCallback bindPushListener;
    private IPPPPStatusCallback statusListener;

    public interface IPPPPAlarmCallback {
        void PPPPAlarmNotify(PPPPCamera camera, int nAlarmType);
    }

    public interface IPPPPBindPushCallback {
        void onBindSuccess(PPPPCamera camera);

        void onBindFail(PPPPCamera camera);

        void onUnBindSuccess(PPPPCamera camera);

        void onUnBindFail(PPPPCamera camera);
    }

    public interface IPPPPSnapshotCallback {
        void PPPPSnapshot(PPPPCamera camera, byte[] bImage, int len);
    }

    public interface IPPPPStatusCallback {
        void receivePPPPConnectStatus(PPPPCamera camera, int status);

        void receivePPPPMode(PPPPCamera camera, int mode);
    }

    public PPPPCamera(String did, String user, String pwd) {
        m_strDID = did;
    }

    public void PPPP_SetSubID(int subId) {
        m_nSubID = subId;
    }

    public void PPPP_SetAlarmListener(IPPPPAlarmCallback listener) {
    }

    public void PPPP_SetBindPushListener(IPPPPBindPushCallback listener) {
        bindPushListener = listener;
    }

    public void PPPP_SetSnapshotListener(IPPPPSnapshotCallback listener) {
    }

    public void PPPP_RegisterStatusListener(IPPPPStatusCallback listener) {
        statusListener = listener;
    }

    public void PPPP_Close() {
    }

    public void PPPP_Connect() {
        if (statusListener != null) {
            statusListener.receivePPPPConnectStatus(this, 0);
        }
    }

    public void PPPP_BindPush(boolean bind, String token) {
        if (bindPushListener != null) {
            bindPushListener.onBindSuccess(this);
        }
    }
}
