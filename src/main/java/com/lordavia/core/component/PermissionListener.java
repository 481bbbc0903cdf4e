package com.lordavia.core.component;

/**
 * Marks a context that takes part in the permission request flow.
 */
public interface PermissionListener {
}
