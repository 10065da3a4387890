package com.dalmetix.video.manager;

public interface IFavoritesCallback {
    /**
     * Receives whether the favorites operation succeeded.
     */
    void onFinish(boolean isSuccess);
}
