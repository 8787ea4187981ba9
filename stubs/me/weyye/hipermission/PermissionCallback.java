/*
 * Part of a small working replacement for the HiPermission library, which no registry serves.
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
