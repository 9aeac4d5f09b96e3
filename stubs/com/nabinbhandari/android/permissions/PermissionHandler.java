/* Stand-in for the nabinbhandari Android-Permissions library's PermissionHandler: the callbacks
 * that Permissions.check reports the outcome to. */
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }

    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
        return false;
    }

    public void onJustBlocked(Context context, ArrayList<String> justBlockedList,
            ArrayList<String> deniedPermissions) {
    }
}
