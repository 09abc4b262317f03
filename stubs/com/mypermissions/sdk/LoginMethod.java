/*
 * Stand-in for the MyPermissions SDK's LoginMethod, which no registry serves: only the services
 * that PushService reports. The game ships the real SDK; this folder stays out of the plugin's jar.
 */
package com.mypermissions.sdk;

public enum LoginMethod {
    Facebook,
    Google
}
