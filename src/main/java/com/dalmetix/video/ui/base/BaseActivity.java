/*
 * Gives subclasses a reference to themselves, an explode-in and fade-out window transition, a
 * loading dialog created on first use, and logging shortcuts. The dialog is built with mActivity,
 * which is only set in onCreate, so showLoading needs onCreate (through super) to have run first.
 */
package com.dalmetix.video.ui.base;

import android.os.Bundle;
import android.transition.Explode;
import android.transition.Fade;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmetix.video.util.MyLog;
import com.dalmetix.video.widget.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate and null before it.
     */
    public AppCompatActivity mActivity;

    private LoadingDialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = BaseActivity.this;
        addTransition();
    }

    private void addTransition() {
        //进入
        Explode explode = new Explode();
        // Both transitions last 500 ms.
        explode.setDuration(500);
        getWindow().setEnterTransition(explode);

        //退出
        Fade ft = new Fade();
        ft.setDuration(500);
        getWindow().setExitTransition(ft);
    }

    public void showLoading() {
        showLoading("");
    }

    /**
     * The dialog is created once, on the first call, and then reused. Later calls only show it
     * again with the new message, and the no-argument form passes an empty string.
     */
    public void showLoading(String msg) {
        if (mLoading == null) {
            mLoading = new LoadingDialog(mActivity);
        }
        mLoading.show(msg);
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (mLoading != null) mLoading.dismiss();
    }

    public void logInfo(String msg) {
        MyLog.info(msg);
    }

    public void logWarn(String msg) {
        MyLog.warning(msg);
    }


}
