package rtsf.root.com.rtmaster.updateapp.util.permission;

/**
 * Runtime-permission helper of the update module. MainActivity only declares a field of this type
 * and asks for its permissions through EasyPermission, so the class has no members.
 */
public class PermissionHelper {
}
