/*
 * A BaseVideoController with no layout of its own; its UI comes from the components added to it.
 */
package com.dalmetix.video.widget.controller;

import android.content.Context;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/**
 * 短视频控制器：自己没有布局，界面全在加进来的 TikTokView 里。
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
