package com.quadanix.eui.util;

/**
 * The permissions the remittance flow asks for all at once.
 */
public class AppPermissions {

    public static final String[] REQUIRED_PERMISSIONS = AppConstants.REQUIRED_PERMISSIONS;
}
