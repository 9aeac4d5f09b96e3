/* Stand-in for the nabinbhandari Android-Permissions library's PermissionsActivity: requests the
 * missing permissions it was started with and tells the waiting handler the result. */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 6739;

    /** Set by Permissions.check before it starts this activity. */
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionHandler h = handler;
        // Unlike the library, blocked permissions never reach onJustBlocked or onBlocked.
        if (denied.isEmpty()) {
            h.onGranted();
        } else {
            h.onDenied(this, denied);
        }
        finish();
    }
}
