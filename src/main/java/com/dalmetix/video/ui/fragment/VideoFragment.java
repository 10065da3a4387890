/*
 * Full-page video player. The URL passed to the constructor is stored in the fragment's arguments,
 * read back in initView, and played at once through a VideoView with the library's standard
 * controller. Playback then follows the fragment lifecycle: it resumes in onResume, pauses in
 * onPause and is released in onDestroy.
 */
package com.dalmetix.video.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalmetix.video.R;
import com.dalmetix.video.ui.base.BaseFragment;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class VideoFragment extends BaseFragment {

    private String mVideoUrl;
    private VideoView mVideoView;
    private int mCurrentPosition;

    /**
     * Used when the system re-creates the page; the URL comes back from the arguments.
     */
    public VideoFragment() {
    }

    public VideoFragment(String videoUrl) {
        Bundle bundle = new Bundle();
        // The key "video_url" must match the one read back in initView.
        bundle.putString("video_url", videoUrl);
        setArguments(bundle);
        logInfo("videoUrl===" + videoUrl);
    }

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_video;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mVideoView = getView(R.id.video_view_video_frg);
        // Requires arguments holding the URL under the key written by the constructor.
        mVideoUrl = getArguments().getString("video_url");
        initPlayer();
    }

    private void initPlayer() {
        mVideoView.setUrl(mVideoUrl);
        StandardVideoController controller = new StandardVideoController(mActivity);
        controller.addDefaultControlComponent("233333", false);
        mVideoView.setVideoController(controller);
        mVideoView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before initView has bound the player.
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Release happens here rather than in onPause, so a paused video can still resume when
            // the page returns.
            mVideoView.release();
        }
    }
}
