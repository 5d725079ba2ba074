// Stand-in for XXPermissions (com.hjq.permissions): asks Android for the permissions through a headless
// Fragment and reports granted ones to onGranted(list, all), refused ones to onDenied(list, never).
// MANAGE_EXTERNAL_STORAGE is all-files access on Android 11+ and read/write storage below.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /** Opens this app's page in the system settings, where refused permissions can be turned on. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // The permissions argument is ignored, so this stub always opens the app's details page.
        // XXPermissions can instead open the page of a special permission, such as the all-files
        // access page for MANAGE_EXTERNAL_STORAGE.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    private static boolean storageManagerApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** The runtime permissions Android asks the user for in place of one of the app's permissions. */
    private static String[] runtimeOf(String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return storageManagerApi() ? new String[0]
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{permission};
    }

    static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && storageManagerApi()) {
            return Environment.isExternalStorageManager();
        }
        for (String p : runtimeOf(permission)) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static final class RequestFragment extends Fragment {
        private static final int MANAGE_REQUEST = 1024;
        private static final int RUNTIME_REQUEST = 1025;
        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system without its request: nothing to answer.
                remove();
                return;
            }
            if (storageManagerApi() && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                    && !Environment.isExternalStorageManager()) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.fromParts("package", requireContext().getPackageName(), null)), MANAGE_REQUEST);
                    return;
                } catch (ActivityNotFoundException e) {
                    // No such settings page: all-files access is reported as refused.
                }
            }
            requestRuntime();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == MANAGE_REQUEST) requestRuntime();
        }

        private void requestRuntime() {
            List<String> ask = new ArrayList<>();
            for (String permission : permissions) {
                for (String p : runtimeOf(permission)) {
                    if (ContextCompat.checkSelfPermission(requireContext(), p) != PackageManager.PERMISSION_GRANTED
                            && !ask.contains(p)) ask.add(p);
                }
            }
            if (ask.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                report();
            } else {
                requestPermissions(ask.toArray(new String[0]), RUNTIME_REQUEST);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] results) {
            super.onRequestPermissionsResult(requestCode, perms, results);
            if (requestCode == RUNTIME_REQUEST) report();
        }

        private void report() {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : permissions) {
                if (isGranted(requireContext(), permission)) {
                    granted.add(permission);
                    continue;
                }
                denied.add(permission);
                // Android stops showing the dialog for a runtime permission once the user refused it for good.
                for (String p : runtimeOf(permission)) {
                    if (ContextCompat.checkSelfPermission(requireContext(), p) != PackageManager.PERMISSION_GRANTED
                            && !shouldShowRequestPermissionRationale(p)) never = true;
                }
            }
            OnPermissionCallback answer = callback;
            remove();
            if (!granted.isEmpty()) answer.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) answer.onDenied(denied, never);
        }

        private void remove() {
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
