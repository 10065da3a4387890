/*
 * Integer codes for the screens a host can show; RegisterFragment passes TYPE_WEB to
 * MyActivity.showFragment to open the web page.
 */
package com.dalmetix.video.util;

public class FragmentType {
    /**
     * 网页
     */
    public static final int TYPE_WEB = 1;

    public static final int TYPE_LOGIN = 2;


    public static final int TYPE_REGISTER = 3;

    /**
     * 我的收藏
     */
    public static final int TYPE_FAVORITES = 4;
    /**
     * 观影历史
     */
    public static final int TYPE_HISTORY = 5;

    /**
     * 权限设置
     */
    public static final int TYPE_PERMISSION = 6;
    
}
