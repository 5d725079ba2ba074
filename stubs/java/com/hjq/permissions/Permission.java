// Stand-in for XXPermissions' Permission constants (com.hjq.permissions): the two this app asks for.
package com.hjq.permissions;

public final class Permission {
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    public static final String CAMERA = "android.permission.CAMERA";

    private Permission() {
    }
}
