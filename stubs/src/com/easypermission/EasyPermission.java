// Stand-in for the EasyPermission library (com.easypermission), which no registry serves.
package com.easypermission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects permissions and asks the system for the missing ones. Runtime permissions go through
 * requestPermissions; SYSTEM_ALERT_WINDOW opens the overlay settings screen. The answers come
 * back to a headless fragment added to the activity.
 */
public class EasyPermission {

    private static final String FRAGMENT_TAG = "com.easypermission.request";

    private final Activity activity;
    private final List<String> permissions = new ArrayList<String>();

    private EasyPermission(Activity activity) {
        this.activity = activity;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission addPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    public void request(PermissionRequestListener listener) {
        Map<String, GrantResult> result = check(activity, permissions);
        if (!result.containsValue(GrantResult.DENIED)) {
            listener.onGrant(result);
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        fragment.request(new ArrayList<String>(permissions), listener);
    }

    static Map<String, GrantResult> check(Context context, List<String> permissions) {
        Map<String, GrantResult> result = new LinkedHashMap<String, GrantResult>();
        for (String permission : permissions) {
            boolean granted;
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
            } else {
                granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            result.put(permission, granted ? GrantResult.GRANT : GrantResult.DENIED);
        }
        return result;
    }

    /**
     * Receives the permission dialog and the overlay settings results. It asks for the runtime
     * permissions first, then for the overlay, and answers the listener when both are done.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_PERMISSIONS = 0x4e21;
        private static final int REQUEST_OVERLAY = 0x4e22;

        private List<String> permissions;
        private PermissionRequestListener listener;

        void request(List<String> permissions, PermissionRequestListener listener) {
            this.permissions = permissions;
            this.listener = listener;
            List<String> missing = new ArrayList<String>();
            for (Map.Entry<String, GrantResult> entry : check(getActivity(), permissions).entrySet()) {
                if (entry.getValue() == GrantResult.DENIED
                        && !Manifest.permission.SYSTEM_ALERT_WINDOW.equals(entry.getKey())) {
                    missing.add(entry.getKey());
                }
            }
            if (missing.isEmpty()) {
                requestOverlay();
            } else {
                requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_PERMISSIONS || listener == null) {
                return;
            }
            for (Map.Entry<String, GrantResult> entry : check(getActivity(), this.permissions).entrySet()) {
                if (entry.getValue() == GrantResult.DENIED
                        && !Manifest.permission.SYSTEM_ALERT_WINDOW.equals(entry.getKey())) {
                    cancel(entry.getKey());
                    return;
                }
            }
            requestOverlay();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_OVERLAY && listener != null) {
                answer();
            }
        }

        private void requestOverlay() {
            Map<String, GrantResult> result = check(getActivity(), permissions);
            if (result.get(Manifest.permission.SYSTEM_ALERT_WINDOW) == GrantResult.DENIED) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY);
            } else {
                answer();
            }
        }

        private void answer() {
            Map<String, GrantResult> result = check(getActivity(), permissions);
            for (Map.Entry<String, GrantResult> entry : result.entrySet()) {
                if (entry.getValue() == GrantResult.DENIED) {
                    cancel(entry.getKey());
                    return;
                }
            }
            PermissionRequestListener l = listener;
            listener = null;
            l.onGrant(result);
        }

        private void cancel(String deniedPermission) {
            PermissionRequestListener l = listener;
            listener = null;
            l.onCancel(deniedPermission);
        }
    }
}
