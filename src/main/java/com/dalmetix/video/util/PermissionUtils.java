/*
 * Requests one Android runtime permission at a time for an activity and reports the outcome
 * through a one-shot Callback held in a singleton. reqExternalStorage and reqPhoneState record the
 * permission name and explanation text, then call request. request answers at once when it can: no
 * activity, an API level below M, a permission already granted, or a refusal because the same
 * permission was asked within the past seven days. Otherwise it starts PermissionActivity, and the
 * answer arrives only when onReqFinish is called later; meanwhile the name and text stay readable
 * through the getters.
 */
package com.dalmetix.video.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalmetix.video.ui.activity.PermissionActivity;

/**
 * 权限申请
 */
public class PermissionUtils {
    private String permissionName;
    private String permissionDesc;

    private volatile static PermissionUtils instance = null;

    public static PermissionUtils getInstance() {
        if (instance == null) {
            synchronized (PermissionUtils.class) {
                if (instance == null) {
                    instance = new PermissionUtils();
                }
            }
        }
        return instance;
    }

    private void request(Activity activity, String permission, PermissionUtils.Callback callback) {
        // Stored before any check, so a new request replaces a callback still waiting; a null
        // callback clears it and nothing is reported.
        mCallBack = callback;
        if (callback == null) {
            logInfo("Callback is null");
            return;
        }
        if (activity == null) {
            onReqFinish(false);
            return;
        }
        // Runtime permission checks exist from API 23 (M) on; below that, install-time grants
        // count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            logInfo("当前编译版本<23，直接返回成功");
            onReqFinish(true);
            return;
        }
        int result = activity.checkSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            logInfo("已取得权限==" + permission);
            onReqFinish(true);
            return;
        }
        //未取得权限，判断当前是否可以申请
        if (forbidReq(activity)) {
            logInfo("当前时间禁止再次申请权限");
            onReqFinish(false);
            return;
        }
        logInfo("申请权限==" + permission);
        // The intent carries no extras, so permissionName and permissionDesc on this singleton are
        // the only record of what is being asked.
        Intent intent = new Intent(activity, PermissionActivity.class);
        activity.startActivity(intent);
    }

    public void reqExternalStorage(Activity activity, PermissionUtils.Callback callback) {
        permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionDesc = "需要申请储存权限，目的为实现账号、图片、语音的缓存和使用，图片上传与保存。拒绝或取消授权不影响使用其他服务。";
        request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    public void reqPhoneState(Activity activity, PermissionUtils.Callback callback) {
        permissionName = Manifest.permission.READ_PHONE_STATE;
        permissionDesc = "需要申请设备信息权限，读取Android-id、IMEI，目的为保护账号安全；申请拨打电话权限，目的为验证用户身份，实现手机号码登录功能。拒绝或取消授权不影响使用其他服务。";
        request(activity, Manifest.permission.READ_PHONE_STATE, callback);
    }

    private boolean forbidReq(Activity activity) {
        boolean result = false;
        // Request times are stored in SpUtil's preferences file, keyed by the permission name
        // string.
        SharedPreferences sharedPreferences = SpUtil.getSharedPreferences(activity);
        long lastTime = 0;
        if (sharedPreferences.contains(permissionName)) {
            lastTime = sharedPreferences.getLong(permissionName, 0);
        }
        long curTime = System.currentTimeMillis();
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, and fits in an int. A first request
        // finds no key, so lastTime is 0 and the current time is saved. A second request three
        // days later differs by 259,200,000 ms and is refused. The time is saved just before the
        // activity opens, not when the user answers.
        if (curTime - lastTime > 7 * 24 * 60 * 60 * 1000) {
            sharedPreferences.edit().putLong(permissionName, curTime).commit();//提交
            logInfo("保存本次权限申请时间===" + curTime);
        } else {
            result = true;
        }
        return result;
    }

    private static void logInfo(String msg) {
        MyLog.warning("Permission====" + msg);
    }

    private PermissionUtils.Callback mCallBack;

    public void onReqFinish(boolean allowed) {
        if (mCallBack != null) {
            mCallBack.onReqFinish(allowed);
            // Cleared after one delivery, so repeated onReqFinish calls report only once.
            mCallBack = null;
        }
    }

    public String getPermissionName() {
        return permissionName;
    }

    public String getPermissionDesc() {
        return permissionDesc;
    }

    public interface Callback {
        /**
         * @param allowed true=>已取得权限
         */
        void onReqFinish(boolean allowed);
    }
}
