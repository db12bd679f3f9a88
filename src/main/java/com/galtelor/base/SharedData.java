/*
 * Holds process-wide flags and values that several screens read and write directly.
 */
package com.galtelor.base;

import android.os.Build;

/**
 * All fields are static and set when the class loads; ANDROID_VERSION keeps the text before the
 * first dot of the release, so a release of 14 gives 14.
 */
public class SharedData {
    /**
     * The device's Android major version, such as 6 for 6.0.1.
     */
    public static int ANDROID_VERSION = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
    /**
     * Both flags start true.
     */
    public static boolean g_bPushState = true;
    public static boolean g_bAlarmRingState = true;
    /**
     * Set while an alarm ring screen is open.
     */
    public static boolean g_bOpenAlarmCallDlg = false;
    /**
     * The push token. No push service is here, so it stays empty.
     */
    public static String XGToken = "";
}
