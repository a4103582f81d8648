/*
 * Checks every permission first and calls the listener synchronously when all are already held;
 * otherwise it adds a fragment with no view that issues the system request. The fragment receives
 * the answer, removes itself, then reports granted only when every result is granted.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

/**
 * Requests permissions through a headless fragment, so the answer comes back here and not to the
 * game's activity.
 */
public class PermissionUtils {

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissions(Activity activity, String[] permissions, OnPermissionListener listener) {
        // checkSelfPermission exists from API 23; each result is PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = activity.checkSelfPermission(permissions[i]);
        }
        if (allGranted(results)) {
            listener.onPermissionGranted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mListener = listener;
        // commitNow attaches the fragment synchronously, so requestPermissions below runs on an
        // attached fragment.
        activity.getFragmentManager().beginTransaction().add(fragment, "usdk_permission").commitNow();
        // Request code 1 is never checked; the fragment handles whatever result it receives.
        fragment.requestPermissions(permissions, 1);
    }

    private static boolean allGranted(int[] results) {
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty array counts as not granted: an empty permission list still goes through the
        // fragment, and an interrupted request with empty grantResults reports denied.
        return results.length > 0;
    }

    public static class PermissionFragment extends Fragment {
        private OnPermissionListener mListener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // commitAllowingStateLoss avoids an exception when the activity's state is already
            // saved as the result arrives.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (allGranted(grantResults)) {
                mListener.onPermissionGranted();
            } else {
                mListener.onPermissionDenied();
            }
        }
    }
}
