/*
 * Fetches the device OAID through the MSA SDK and hands it to a caller's callback, keeping the IDs
 * in a process-wide singleton. The first getOaid call starts a 2.5 s timer and then initializes
 * the SDK. Both the SDK's OnSupport answer and the timer end in onOaidGetted, which reports the
 * cached OAID and cancels the timer, so an early answer stops the timeout. Once OnSupport has run,
 * later calls skip the SDK and report the cached value at once. The callback may run on the SDK's
 * or the timer's thread rather than the caller's.
 */
package com.dalmetix.video.util;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.Timer;
import java.util.TimerTask;

public class OaidHelper {
    private static volatile OaidHelper instance = null;
    private boolean has_init = false;
    private String initMsg;
    private Timer mTimer;
    /**
     * These start empty and are only overwritten by non-empty IDs, so a later answer with blanks
     * keeps earlier values.
     */
    private String mOaid = "", mVaid = "", mAaid = "";

    public static OaidHelper getInstance() {
        if (instance == null) {
            synchronized (OaidHelper.class) {
                if (instance == null) {
                    instance = new OaidHelper();
                }
            }
        }
        return instance;
    }

    public void getOaid(Context context, CallBack callback) {
        logSdk("getOaid=====" + callback);
        try {
            // has_init turns true only inside OnSupport, so until the SDK answers, each call
            // starts a new timer and a new init.
            if (!has_init) {
                logSdk("getOaid====sdk还没初始化，先初始化一下sdk");
                // The timer is set first, so an answer given within init cancels it.
                initFailTimer(callback);
                init(context, callback);
            } else {
                onOaidGetted(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onOaidGetted(CallBack callback) {
        logSdk("onOaidGetted====" + callback + "====oaid=" + mOaid);
        if (callback != null) {
            // An empty OAID, as after a timeout with no SDK answer, gives the failure message, and
            // onFinish still receives the empty string.
            String msg = TextUtils.isEmpty(mOaid) ? "获取oaid失败" : "获取oaid成功";
            callback.onFinish(msg, mOaid);
        }
        clearTimer();
    }

    private void init(Context context, CallBack callback) {
        try {
            logSdk("====init===Process=" + android.os.Process.myPid());
            int init = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    logSdk("OnSupport====" + isSupport + ",===supplier=" + supplier);
                    // Set even when isSupport is false or supplier is null, so later getOaid calls
                    // return the cached, possibly empty, ID without asking the SDK again.
                    has_init = true;
                    if (supplier != null) {
                        String oaid = supplier.getOAID();
                        String vaid = supplier.getVAID();
                        String aaid = supplier.getAAID();
                        if (!TextUtils.isEmpty(oaid)) {
                            mOaid = oaid;
                        }
                        if (!TextUtils.isEmpty(vaid)) {
                            mVaid = vaid;
                        }
                        if (!TextUtils.isEmpty(aaid)) {
                            mAaid = aaid;
                        }
                    }
                    logSdk("====Oaid = " + mOaid + "&Vaid=" + mVaid + "&Aaid=" + mAaid);
                    onOaidGetted(callback);
                }
            });
            // Only the five listed return codes set initMsg and get logged; any other code leaves
            // initMsg as an earlier call left it.
            switch (init) {
                case 1008611:
                    initMsg = "不支持的设备厂商";
                    break;
                case 1008612:
                    initMsg = "不支持的设备";
                    break;
                case 1008613:
                    initMsg = "加载配置文件出错";
                    break;
                case 1008614:
                    initMsg = "信息将会延迟返回，获取数据可能在异步线程，取决于设备";
                    break;
                case 1008615:
                    initMsg = "反射调用出错";
                    break;
            }
            if (!TextUtils.isEmpty(initMsg)) {
                logSdk(initMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            initMsg = "初始化oaid失败";
            // On an exception the caller is told at once, with whatever OAID is cached, and the
            // timer is cleared there too.
            onOaidGetted(callback);
        }
    }


    /**
     * 设置一下超时 防止sdk收不到回调
     */

    private void initFailTimer(CallBack callback) {
        logSdk("设置一下超时，防止sdk因收不到回调未进行初始化");
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                logSdk("延迟2.5s主动回调下接口");
                // Runs once after 2500 ms on the Timer's own thread, giving the caller the cached
                // or empty OAID if the SDK has not answered.
                onOaidGetted(callback);
            }
        }, 2500);
    }

    /**
     * 清除定时器
     */
    private void clearTimer() {
        if (mTimer != null) {
            logSdk("清除timer");
            mTimer.cancel();
            // Nulled so that a second clearTimer, from whichever path comes later, does nothing.
            mTimer = null;
        }
    }

    private void logSdk(String msg) {
        MyLog.warning("LtOaidHelper====" + msg);
    }

    public interface CallBack {
        // 回调接口方法
        void onFinish(String msg, String oaid);
    }
}
