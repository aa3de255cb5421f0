// Stand-in for the EasyPermission library (com.easypermission), which no registry serves.
package com.easypermission;

/**
 * The answer for one requested permission.
 */
public enum GrantResult {
    GRANT,
    DENIED
}
