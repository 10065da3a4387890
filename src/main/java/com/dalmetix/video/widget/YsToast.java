/*
 * Shows short or long toasts through one shared instance built on the application context.
 */
package com.dalmetix.video.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示：一个普通的 Toast。持有 application context，所以单例不会拖住 Activity。
 */
public class YsToast {

    private static YsToast sInstance;

    private Context mContext;

    private YsToast(Context context) {
        mContext = context;
    }

    public static YsToast getInstance(Activity activity) {
        if (sInstance == null) {
            // The first caller's activity supplies the context; later calls reuse the instance and
            // ignore their activity.
            sInstance = new YsToast(activity.getApplicationContext());
        }
        return sInstance;
    }

    public void show(String msg, boolean isLong) {
        Toast.makeText(mContext, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
