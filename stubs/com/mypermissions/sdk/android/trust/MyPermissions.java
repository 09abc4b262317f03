/*
 * Stand-in for the MyPermissions sign-in SDK, which no registry serves: only the members that
 * PushService calls. It logs each sign-in under the tag "MyPermissions" instead of reporting it.
 * The game ships the real SDK; this folder stays out of the plugin's jar.
 */
package com.mypermissions.sdk.android.trust;

import android.app.Application;
import android.util.Log;

import com.mypermissions.sdk.LoginMethod;

public class MyPermissions {
    private static MyPermissions instance;

    private final String packageName;

    private MyPermissions(Application application) {
        packageName = application.getPackageName();
    }

    public static void createSDK(Application application) {
        instance = new MyPermissions(application);
        Log.d("MyPermissions", "SDK created for " + instance.packageName);
    }

    public static MyPermissions getSDK_Instance() {
        return instance;
    }

    public void onUserSignedInWithService(LoginMethod method) {
        Log.d("MyPermissions", "user of " + packageName + " signed in with " + method);
    }
}
