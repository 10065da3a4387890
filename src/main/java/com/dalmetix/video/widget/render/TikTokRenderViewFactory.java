/*
 * Makes the player draw on a TextureRenderView wrapped in TikTokRenderView. The wrapper forwards
 * every call and, once the video size is known, picks centre-crop for portrait videos and the
 * default scale otherwise.
 */
package com.dalmetix.video.widget.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.render.IRenderView;
import xyz.doikki.videoplayer.render.RenderViewFactory;
import xyz.doikki.videoplayer.render.TextureRenderView;

/**
 * 竖屏视频（高大于宽）铺满裁剪，其余按默认比例完整显示。
 */
public class TikTokRenderViewFactory extends RenderViewFactory {

    public static TikTokRenderViewFactory create() {
        return new TikTokRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {
        // Each call returns a new wrapped TextureRenderView, so each caller gets its own view.
        return new TikTokRenderView(new TextureRenderView(context));
    }

    /**
     * Passes everything to the TextureRenderView and picks the scale type from the video size.
     */
    private static class TikTokRenderView implements IRenderView {

        private IRenderView mProxyRenderView;

        TikTokRenderView(@NonNull IRenderView renderView) {
            mProxyRenderView = renderView;
        }

        @Override
        public void attachToPlayer(@NonNull AbstractPlayer player) {
            mProxyRenderView.attachToPlayer(player);
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            // Zero or negative sizes are dropped entirely: neither the size nor a scale type
            // reaches the wrapped view.
            if (videoWidth > 0 && videoHeight > 0) {
                mProxyRenderView.setVideoSize(videoWidth, videoHeight);
                // VideoView sets its own scale type just before the size, so this choice wins.
                if (videoHeight > videoWidth) {
                    // E.g. 720x1280 is taller than wide and crops to fill, while 1920x1080 and a
                    // square 1080x1080 keep the default.
                    mProxyRenderView.setScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                } else {
                    mProxyRenderView.setScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                }
            }
        }

        @Override
        public void setVideoRotation(int degree) {
            mProxyRenderView.setVideoRotation(degree);
        }

        @Override
        public void setScaleType(int scaleType) {
            // Passed through, but the next setVideoSize call replaces it with the size-based
            // choice.
            mProxyRenderView.setScaleType(scaleType);
        }

        @Override
        public View getView() {
            return mProxyRenderView.getView();
        }

        @Override
        public Bitmap doScreenShot() {
            return mProxyRenderView.doScreenShot();
        }

        @Override
        public void release() {
            mProxyRenderView.release();
        }
    }
}
