/*
 * A process-wide singleton that holds the app id and key, the network, database and ad helpers,
 * the login state and one pending play callback. onApplicationCreate must run first, since the
 * other methods use the context and helpers it sets. initSdk then chains asynchronous steps: OAID
 * lookup, device registration (which stores the device id), init, and an active report. Each
 * request is built by createParams, which adds app_id, the stored device_id and, once loginFinish
 * has run, user_id and session_id. An ad-locked episode goes through AdActivity, and its result
 * returns to the caller via onAdFinish.
 */
package com.dalmetix.video.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.bean.UserBean;
import com.dalmetix.video.db.DbHelper;
import com.dalmetix.video.ui.activity.AdActivity;
import com.dalmetix.video.util.AdUtil;
import com.dalmetix.video.util.Constants;
import com.dalmetix.video.util.Md5Utils;
import com.dalmetix.video.util.MyLog;
import com.dalmetix.video.util.OaidHelper;
import com.dalmetix.video.util.SpUtil;
import com.dalmetix.video.util.UrlApi;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Entry point the screens use: app setup, requests to the API, local favourites/history and the
 * rewarded-ad unlock.
 */
public class SdkManager {
    /**
     * volatile, so the double-checked getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile SdkManager instance = null;

    /**
     * SpUtil key of the privacy consent flag.
     */
    private static final String KEY_AGREE_PRIVATE = "user_agree_private";

    private Context mContext;
    private String mAppId;
    private String mAppKey;
    private NetWorkManager mNetWorkManager;
    private DbHelper mDbHelper;
    private AdUtil mAdUtil;
    /**
     * Moves from STATE_DEFAULT to STATE_INITING in initSdk, then to STATE_INITED when the init
     * request succeeds, then to STATE_LOGINED in loginFinish.
     */
    private int mState = Constants.STATE_DEFAULT;
    private UserBean mUserBean;
    private String mWebUrl;
    /**
     * Kept while AdActivity shows an ad, handed the result once in onAdFinish.
     */
    private IPlayCallback mPlayCallback;

    public static SdkManager getInstance() {
        // The first check skips the lock once the instance is built; the second, inside the lock,
        // stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 应用启动时调用
     */
    public void onApplicationCreate(Application application) {
        // The application context is kept, so holding it in this singleton does not keep an
        // activity alive.
        mContext = application;
        try {
            // If the manifest has no meta-data, metaData is null and get throws; the exception is
            // logged, mAppId and mAppKey stay null, and the helpers below are still created.
            ApplicationInfo appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // valueOf, so a numeric value in the manifest reads as its text too
            mAppId = String.valueOf(metaData.get(Constants.APP_ID));
            // A key missing from the meta-data yields null, which String.valueOf turns into the
            // text "null" rather than leaving the field null.
            mAppKey = String.valueOf(metaData.get(Constants.APP_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.exception(e);
        }
        logInfo("onApplicationCreate===appId=" + mAppId);
        // These are created after the try block, so they exist even when the meta-data read
        // failed; the network manager then signs with whatever mAppKey holds.
        mNetWorkManager = new NetWorkManager();
        mNetWorkManager.setSignKey(mAppKey);
        mDbHelper = new DbHelper(application);
        mAdUtil = new AdUtil();
    }

    public boolean isUserAgreePrivate() {
        return SpUtil.readBoolean(mContext, KEY_AGREE_PRIVATE);
    }

    public void onUserAgreePrivate() {
        SpUtil.save(mContext, KEY_AGREE_PRIVATE, true);
    }

    public String getAgreementUrl() {
        return UrlApi.AGREEMENT_URL;
    }

    public String getPrivacyUrl() {
        return UrlApi.PRIVACY_URL;
    }

    public void setWebUrl(String url) {
        this.mWebUrl = url;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public AdUtil getAdUtil() {
        return mAdUtil;
    }

    public DbHelper getDbHelper() {
        return mDbHelper;
    }

    /**
     * 初始化: ads, oaid → get_device → index/int → log/active
     */
    public void initSdk(final Activity activity) {
        logInfo("initSdk");
        mState = Constants.STATE_INITING;
        mAdUtil.initAdSdk(activity);
        mAdUtil.getAid(activity);
        // The OAID arrives through a callback, so the device request and everything after it run
        // only when the lookup finishes; initSdk returns before that.
        OaidHelper.getInstance().getOaid(mContext, new OaidHelper.CallBack() {
            @Override
            public void onFinish(String msg, String oaid) {
                logInfo("getOaid===" + msg + "===oaid=" + oaid);
                reqDevice(activity, oaid);
            }
        });
    }

    private void reqDevice(final Activity activity, String oaid) {
        HashMap<String, String> params = createParams();
        params.put(Constants.DEVICE, Build.MODEL);
        params.put(Constants.OS, "android " + Build.VERSION.RELEASE);
        params.put("oaid", oaid);
        mNetWorkManager.post(activity, UrlApi.GET_DEVICE_URL, params, new NetWorkManager.NetWorkCallback() {
            @Override
            public void onFinish(BaseJson baseJson) {
                logInfo("reqDevice===" + baseJson);
                // The device id is saved only from a successful answer that has a data object;
                // otherwise the id stored earlier, or an empty string, keeps being sent.
                if (baseJson.isSuccess() && baseJson.getDataObj() != null) {
                    String deviceId = baseJson.getDataObj().optString(Constants.DEVICE_ID);
                    SpUtil.save(mContext, Constants.DEVICE_ID, deviceId);
                }
                // Runs on either outcome, so init is attempted even when registration failed. It
                // comes after the save, so its params already carry the new device id.
                reqInit(activity);
            }
        });
    }

    private void reqInit(final Activity activity) {
        mNetWorkManager.post(activity, UrlApi.INIT_URL, createParams(), new NetWorkManager.NetWorkCallback() {
            @Override
            public void onFinish(BaseJson baseJson) {
                logInfo("reqInit===" + baseJson);
                if (baseJson.isSuccess()) {
                    // A failed init leaves mState at STATE_INITING and skips the active report;
                    // nothing here retries it.
                    mState = Constants.STATE_INITED;
                    // Sent with no callback, as its answer is not used.
                    mNetWorkManager.post(activity, UrlApi.ACTIVE_URL, createParams(), null);
                }
            }
        });
    }

    public void reqHomeList(Activity activity, int page, NetWorkManager.NetWorkCallback callback) {
        HashMap<String, String> params = createParams();
        params.put("page", String.valueOf(page));
        mNetWorkManager.post(activity, UrlApi.VIDEO_STREAM_URL, params, callback);
    }

    public void reqCategoryData(Activity activity, NetWorkManager.NetWorkCallback callback) {
        mNetWorkManager.post(activity, UrlApi.CATEGORY_DATA_URL, createParams(), callback);
    }

    public void reqPlayhouseList(Activity activity, int cId, int page, NetWorkManager.NetWorkCallback callback) {
        HashMap<String, String> params = createParams();
        params.put("c_id", String.valueOf(cId));
        params.put("page", String.valueOf(page));
        mNetWorkManager.post(activity, UrlApi.CATEGORY_LIST_DATA_URL, params, callback);
    }

    public void reqEpData(Activity activity, String operaId, NetWorkManager.NetWorkCallback callback) {
        HashMap<String, String> params = createParams();
        params.put("mc_id", operaId);
        mNetWorkManager.post(activity, UrlApi.EP_DATA_URL, params, callback);
    }

    /**
     * 上报播放
     */
    public void repWatch(int type, int id) {
        // Posted with no activity and no callback, so the report can be sent from anywhere and its
        // answer is dropped.
        mNetWorkManager.post(null, UrlApi.PLBK_URL, createReportParams(type, id), null);
    }

    /**
     * 上报观看
     */
    public void repView(int type, int id) {
        mNetWorkManager.post(null, UrlApi.VIEW_URL, createReportParams(type, id), null);
    }

    /**
     * The bean already carries the wanted state; the callback gets it back as the new state.
     */
    public void updateFavorites(Activity activity, OperaBean bean, IFavoritesCallback callback) {
        logInfo("updateFavorites===" + bean.getOpera_id() + "===is_fav=" + bean.is_fav());
        // The database is updated and the callback is called at once, before the server answers,
        // so the state it reports never depends on that answer. is_bkm is 1 to add a favourite and
        // 2 to remove one.
        mDbHelper.updateFavorites(bean);
        HashMap<String, String> params = createParams();
        params.put("mc_id", bean.getOpera_id());
        params.put("is_bkm", bean.is_fav() ? "1" : "2");
        mNetWorkManager.post(activity, UrlApi.BKM_URL, params, null);
        if (callback != null) {
            callback.onFinish(bean.is_fav());
        }
    }

    /**
     * 保存观看记录, 只保留最近100条
     */
    public void insertHistory(OperaBean bean) {
        // clearHistory runs after the insert, so whatever limit it applies also covers the new
        // record.
        mDbHelper.insertHistory(bean);
        mDbHelper.clearHistory();
    }

    /**
     * Only an ad-locked episode cannot be played directly.
     */
    public boolean canPlay(OperaBean bean) {
        return !bean.isAdVideo();
    }

    public void checkPlay(Activity activity, OperaBean bean, IPlayCallback callback) {
        if (canPlay(bean)) {
            // Unlocked episodes get their answer synchronously, before checkPlay returns.
            callback.checkResult(true, "可以播放");
        } else {
            // 看完激励广告后解锁, the result comes back through onAdFinish
            mPlayCallback = callback;
            activity.startActivity(new Intent(activity, AdActivity.class));
        }
    }

    public void onAdFinish(boolean success, String msg) {
        logInfo("onAdFinish===" + success + "===msg=" + msg);
        // The field is cleared before the call, so each result reaches a callback once, and a
        // callback that starts another checkPlay keeps its new callback.
        IPlayCallback callback = mPlayCallback;
        mPlayCallback = null;
        if (callback != null) {
            callback.checkResult(success, msg);
        }
    }

    /**
     * The password goes out as its MD5 hash via createAccountParams. login itself stores nothing,
     * and mUserBean is set only when loginFinish is given the answer's data.
     */
    public void login(Activity activity, String account, String password, NetWorkManager.NetWorkCallback callback) {
        mNetWorkManager.post(activity, UrlApi.LOGIN_URL, createAccountParams(account, password), callback);
    }

    public void register(Activity activity, String account, String password, NetWorkManager.NetWorkCallback callback) {
        mNetWorkManager.post(activity, UrlApi.REGISTER_URL, createAccountParams(account, password), callback);
    }

    /**
     * 登录成功, data holds user_id, account and session_id.
     */
    public void loginFinish(JSONObject data) {
        try {
            // optString gives an empty string for a missing key, so a reply without user_id still
            // creates a UserBean and counts as logged in. A null data object throws and is caught,
            // which leaves the previous user in place.
            mUserBean = new UserBean(data.optString(Constants.USER_ID), data.optString("account"),
                    data.optString(Constants.SESSION_ID));
            mState = Constants.STATE_LOGINED;
            logInfo("loginFinish===user_id=" + mUserBean.getUser_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasUserLogin() {
        // Logged in means only that loginFinish has created a UserBean.
        return mUserBean != null;
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    private HashMap<String, String> createAccountParams(String account, String password) {
        HashMap<String, String> params = createParams();
        params.put("account", account);
        params.put("password", Md5Utils.md5(password));
        return params;
    }

    private HashMap<String, String> createReportParams(int type, int id) {
        HashMap<String, String> params = createParams();
        params.put("type", String.valueOf(type));
        params.put("id", String.valueOf(id));
        return params;
    }

    /**
     * Fields every request carries: app_id, device_id, and user_id/session_id when logged in.
     */
    private HashMap<String, String> createParams() {
        // A fresh map on each call, so callers can add their own fields without touching other
        // requests.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", mAppId);
        // Reads the id that reqDevice stored; until then an empty string is sent.
        params.put(Constants.DEVICE_ID, SpUtil.getSharedPreferences(mContext).getString(Constants.DEVICE_ID, ""));
        if (hasUserLogin()) {
            params.put(Constants.USER_ID, mUserBean.getUser_id());
            params.put(Constants.SESSION_ID, mUserBean.getSession_id());
        }
        return params;
    }

    private void logInfo(String info) {
        // Tags each line with the class's simple name.
        MyLog.info(getClass().getSimpleName() + "========" + info);
    }
}
