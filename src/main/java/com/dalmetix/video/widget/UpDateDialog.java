/*
 * Shows an alert saying the app is already the latest version, with the version name and update
 * time; its one button closes it.
 */
package com.dalmetix.video.widget;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalmetix.video.util.Constants;

/**
 * 版本更新弹窗：告诉用户当前版本和它的更新时间，确定关闭。
 */
public class UpDateDialog {

    private Activity mActivity;

    public UpDateDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        // Both values are read from Constants, and no request is made.
        String msg = "版本: " + Constants.VERSION_NAME + "\n更新时间: " + Constants.LAST_UPDATE_TIME;
        new AlertDialog.Builder(mActivity)
                .setTitle("当前已是最新版本")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
