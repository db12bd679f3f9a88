/*
 * Reads and writes the app's small settings in a private preferences file: the list display mode,
 * and for each camera a change-password tip flag keyed by its DID. Writes use commit, so they are
 * stored before the call returns.
 */
package com.galtelor.base;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSetting {
    private static final String NAME = "setting";
    private static final String LIST_MODE = "list_mode";
    /**
     * A prefix with the DID appended, so each camera gets its own key, such as
     * change_pwd_tip_DID-1.
     */
    private static final String CHANGE_PWD_TIP = "change_pwd_tip_";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * "0" for picture mode, "1" for list mode.
     */
    public static String getListMode(Context context) {
        return get(context).getString(LIST_MODE, "0");
    }

    public static void setListMode(Context context, String mode) {
        get(context).edit().putString(LIST_MODE, mode).commit();
    }

    public static boolean getChangePwdTipState(Context context, String did) {
        // Defaults to true, so a DID with no stored value reads as true.
        return get(context).getBoolean(CHANGE_PWD_TIP + did, true);
    }

    public static void setChangePwdTipState(Context context, String did, boolean state) {
        get(context).edit().putBoolean(CHANGE_PWD_TIP + did, state).commit();
    }
}
