package com.dalmetix.video.manager;

public interface IFavoritesCallback {
    /**
     * Receives the new favourite state.
     */
    void onFinish(boolean isFav);
}
