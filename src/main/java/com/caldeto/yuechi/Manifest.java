/*
 * Holds one permission name string, the app's custom JPUSH_MESSAGE permission, as a constant.
 */
package com.caldeto.yuechi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.caldeto.yuechi.permission.JPUSH_MESSAGE";
    }
}
