/*
 * Gives fragments one helper that shows a string resource as a short toast over their host
 * activity.
 */
package com.galtelor.base;

import android.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    public void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }
}
