/*
 * Part of a small working replacement for the HiPermission library, which no registry serves.
 */
package me.weyye.hipermission;

public class PermissionItem {
    public final String permission;
    public final String name;
    public final int icon;

    public PermissionItem(String permission, String name, int icon) {
        this.permission = permission;
        this.name = name;
        this.icon = icon;
    }
}
