/*
 * A player overlay used as an IControlComponent: it inflates a layout with a cover image, hides
 * the cover when playback starts and shows it again at idle. A tap anywhere on it toggles play and
 * pause through the ControlWrapper given in attach; taps before attach do nothing. Only play-state
 * changes are acted on.
 */
package com.dalmetix.video.widget.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmetix.video.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 播放器上的一层：封面一直显示到开始播放，回到空闲时再显示；点一下切换播放/暂停。
 */
public class TikTokView extends FrameLayout implements IControlComponent {

    private ImageView mThumb;
    private ControlWrapper mControlWrapper;

    public TikTokView(@NonNull Context context) {
        this(context, null);
    }

    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_tiktok_view, this, true);
        mThumb = findViewById(R.id.iv_thumb_tiktok);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not attached to a controller yet: nothing to toggle.
                if (mControlWrapper != null) mControlWrapper.togglePlay();
            }
        });
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Nothing is done, so this layer does not hide or show along with the controller.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Only idle and playing change the cover. Paused, buffering and the other states leave it
        // as it was, so pausing mid-video keeps the cover hidden.
        switch (playState) {
            case VideoView.STATE_IDLE:
                mThumb.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                mThumb.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }
}
