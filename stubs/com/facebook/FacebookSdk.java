package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core 9.0). It needs no
 * app id and no initialising: the application context is the running application's.
 */
public final class FacebookSdk {
    private FacebookSdk() {}

    /**
     * Unlike the SDK, never throws FacebookSdkNotInitializedException.
     */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication().getApplicationContext();
    }
}
