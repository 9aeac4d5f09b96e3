/* Stand-in for the nabinbhandari Android-Permissions library's Permissions: calls onGranted at
 * once when everything is granted, otherwise asks the system through PermissionsActivity, which
 * reports the answer to the handler later. */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Permissions {

    /**
     * This stub ignores rationale and options, unlike the library, which can show the rationale in
     * a dialog before asking and uses the Options dialog titles.
     */
    public static void check(Context context, String[] permissions, String rationale,
            Options options, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        PermissionsActivity.handler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Options {
        String settingsDialogTitle;
        String rationaleDialogTitle;

        public Options setSettingsDialogTitle(String title) {
            this.settingsDialogTitle = title;
            return this;
        }

        public Options setRationaleDialogTitle(String title) {
            this.rationaleDialogTitle = title;
            return this;
        }
    }
}
