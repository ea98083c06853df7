// Small stand-in for the Permissions library's PermissionHandler (com.nabinbhandari.android.permissions), not the library.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import java.util.ArrayList;

public abstract class PermissionHandler {
    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
