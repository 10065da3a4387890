/*
 * Shows a description and asks the system for one runtime permission. Its name and text come from
 * the PermissionUtils singleton. It reports back to that singleton whether the permission was
 * granted, then closes. The request starts from onCreate, and onRequestPermissionsResult is the
 * only path to onFinish.
 */
package com.dalmetix.video.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalmetix.video.R;
import com.dalmetix.video.ui.base.BaseActivity;
import com.dalmetix.video.util.PermissionUtils;

public class PermissionActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult; a result with any other code is ignored and does not
     * finish the activity.
     */
    private static final int REQ_CODE = 17;

    private TextView tv_content;

    private String permissionName; // 当前申请的权限名

    private boolean isCheckPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_permission_fragment);
        tv_content = findViewById(R.id.ys_tv_permission_frg);
        initData();
    }

    private void initData() {
        try {
            permissionName = PermissionUtils.getInstance().getPermissionName();
            String content = PermissionUtils.getInstance().getPermissionDesc();
            logInfo("permissionName==" + permissionName);
            logInfo("permissionDesc==" + content);
            if (!TextUtils.isEmpty(content)) {
                tv_content.setText(content);
            }
            // Only the single stored name is requested, so the result arrays hold at most one
            // entry and only index 0 is read.
            requestPermissions(new String[]{permissionName}, REQ_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_CODE:
                // grantResults is empty when the request was interrupted
                boolean result = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                onFinish(result);
                break;
            default:
                break;
        }
    }

    private void onFinish(boolean isAgree) {
        // Reporting comes before finish, so PermissionUtils gets the outcome before the activity
        // goes away.
        PermissionUtils.getInstance().onReqFinish(isAgree);
        mActivity.finish();
    }

}
