/*
 * Plays a rewarded video through the SDK manager's ad helper as soon as the screen is created. It
 * also swallows the back key, so this screen cannot be left with it.
 */
package com.dalmetix.video.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dalmetix.video.R;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.base.BaseActivity;

/**
 * @function 广告界面
 */
public class AdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        SdkManager.getInstance().getAdUtil().showRewardedVideo(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //禁止用户点击返回键进行返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the back event as handled, so the default back handling that
            // would finish the activity never runs; other keys still reach super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
