/*
 * Hands the application instance to the shared SDK manager once, as the process starts.
 */
package com.dalmetix.video;

import android.app.Application;

import com.dalmetix.video.manager.SdkManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkManager.getInstance().onApplicationCreate(this);
    }
}
