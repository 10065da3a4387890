/*
 * Holds the service's endpoint URLs as string constants, each formed by appending a relative path
 * to BASE_HOST. They cover user registration and login, device lookup, video and category data,
 * several log endpoints and two document pages.
 */
package com.dalmetix.video.util;

public class UrlApi {
    /**
     * Ends with "/", so the paths below are appended without a leading slash. The system property
     * video.host points it at another server (the API stand-in in stubs/).
     */
    public final static String BASE_HOST = System.getProperty("video.host", "https://api.video-service.example/");

    /**
     * Concatenated at class initialization, so a System.setProperty on video.host made after this
     * class loads changes neither this constant nor any other.
     */
    public static final String VIDEO_STREAM_URL = BASE_HOST + "api/video/data/video_stream";

    public static final String PLBK_URL = BASE_HOST + "api/video/log/plbk";

    public static final String AGREEMENT_URL = BASE_HOST + "uploads/doc/agreement.html";
    public static final String PRIVACY_URL = BASE_HOST + "uploads/doc/privacy.html";

    public static final String REGISTER_URL = BASE_HOST + "api/video/user/register";
    public static final String GET_DEVICE_URL = BASE_HOST + "api/video/user/get_device";
    public static final String LOGIN_URL = BASE_HOST + "api/video/user/login";
    public static final String ACTIVE_URL = BASE_HOST + "api/video/log/active";


    public static final String INIT_URL = BASE_HOST + "api/video/index/int";
    public static final String VIEW_URL = BASE_HOST + "api/video/log/view";
    public static final String BKM_URL = BASE_HOST + "api/video/log/bkm";

    public static final String EP_DATA_URL = BASE_HOST + "api/video/data/ep_data";
    public static final String CATEGORY_DATA_URL = BASE_HOST + "api/video/data/category_data";
    public static final String CATEGORY_LIST_DATA_URL = BASE_HOST + "api/video/data/category_list_data";
}
