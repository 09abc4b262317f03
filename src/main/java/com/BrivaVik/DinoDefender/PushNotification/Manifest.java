/*
 * Defines the package's custom push permission name as a string constant.
 */
package com.BrivaVik.DinoDefender.PushNotification;

public final class Manifest {
    public static final class permission {
        public static final String PushPermission="com.BrivaVik.DinoDefender.PushNotification.PushPermission";
    }
}
