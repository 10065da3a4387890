/*
 * Detaches a view from its parent ViewGroup so it can be added elsewhere; a null view, or a view
 * with any other kind of parent, is left alone.
 */
package com.dalmetix.video.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Utils {

    /**
     * 把 view 从它的父布局中移除；没有父布局时什么都不做。
     */
    public static void removeViewFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
