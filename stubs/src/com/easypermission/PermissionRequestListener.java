// Stand-in for the EasyPermission library (com.easypermission), which no registry serves.
package com.easypermission;

import java.util.Map;

/**
 * onGrant gets one entry per requested permission once all of them are held; onCancel gets the
 * first permission the user refused.
 */
public abstract class PermissionRequestListener {

    public abstract void onGrant(Map<String, GrantResult> result);

    public abstract void onCancel(String stopPermission);
}
