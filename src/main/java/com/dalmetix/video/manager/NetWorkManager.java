/*
 * Sends GET and signed form POST requests through one shared OkHttpClient and delivers each reply
 * to a NetWorkCallback as a BaseJson. Both paths go through asyncRequest, which enqueues the call.
 * Bodies and failure messages both end in handlerResult, which parses or wraps them and hands the
 * result over on the activity's UI thread when it can. setSignKey should be called before post so
 * the signature includes the key.
 */
package com.dalmetix.video.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.util.JsonParser;
import com.dalmetix.video.util.Md5Utils;
import com.dalmetix.video.util.MyLog;
import com.dalmetix.video.util.OkHttpUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetWorkManager {
    private String mSignKey;

    public void setSignKey(String signKey) {
        this.mSignKey = signKey;
    }

    public interface NetWorkCallback {
        void onFinish(BaseJson baseJson);
    }

    /**
     * Uses the socket factory, trust manager and hostname verifier from OkHttpUtil in place of
     * OkHttp's defaults, shared by every request of this instance.
     */
    private final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .sslSocketFactory(OkHttpUtil.getSSLSocketFactory(), OkHttpUtil.DEFAULT_TRUST_MANAGER_X509)
            .hostnameVerifier(OkHttpUtil.getSslHostnameVerifier())
            .build();


    public void get(final Activity activity, final String url, final NetWorkCallback callback) {
        Request request = new Request.Builder()
                .get()
                .url(url).build();
        asyncRequest(activity, request, callback);
    }

    public void post(final Activity activity, String url, HashMap<String, String> params, final NetWorkCallback callback) {
        FormBody body = createBody(params);
            Request request = new Request.Builder().
                    url(url).
                    post(body)
                    .build();

        asyncRequest(activity, request, callback);
    }

    /**
     * enqueue returns at once and the callbacks run on an OkHttp worker thread; a transport
     * failure becomes a string prefixed with ERROR: so handlerResult can recognise it.
     */
    public void asyncRequest(final Activity activity, Request request, final NetWorkCallback callback) {
        try {
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logInfo("onFailure===" + call.toString());
                    MyLog.exception(e);
                    String result = "ERROR:" + e.getMessage();
                    handlerResult(activity, result, callback);
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    handlerResult(activity, result, callback);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any result starting with ERROR becomes BaseJson(0, result, null) instead of being parsed.
     * With a null or finishing activity the callback runs on the calling OkHttp thread; otherwise
     * it is posted to the UI thread. Exceptions, including parse errors, are swallowed and the
     * callback is then not called.
     */
    private void handlerResult(final Activity activity, String result, final NetWorkCallback callback) {
        try {
            BaseJson baseJson;
            if (result.startsWith("ERROR")) {
                baseJson = new BaseJson(0, result, null);
            } else {
                baseJson = JsonParser.parserBaseJson(result);
            }

            if (callback != null) {
                final BaseJson finalBaseJson = baseJson;
                if (activity == null || activity.isFinishing()) {
                    callback.onFinish(baseJson);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logInfo("抛到主线程=======");
                            callback.onFinish(finalBaseJson);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logInfo(String info) {
        MyLog.info(getClass().getSimpleName() + "========" + info);
    }

    /**
     * Sorts the keys and joins their raw values in that order with no separator, then signs that
     * string; for {b=2, a=1} the signed text is 12 plus the key. Null or empty values count as
     * empty. Each value is URL-encoded before being added, sign is appended last and also put into
     * the caller's map. On any exception the method returns null.
     */
    public FormBody createBody(HashMap<String, String> params) {
        FormBody body = null;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            Object[] keys = params.keySet().toArray();
            Arrays.sort(keys);
            StringBuffer sb = new StringBuffer();
            for (Object key : keys) {
                String value = params.get(key);
                value = TextUtils.isEmpty(value) ? "" : value;
                sb.append(value);
                formBuilder.add((String) key, encode(value));
            }
            String sign = getSignWith(sb.toString());
            formBuilder.add("sign", sign);
            params.put("sign", sign);
            body = formBuilder.build();
            logInfo("params===" + params);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.exception(e);
        }
        return body;
    }


    /**
     * 执行 md5(参数拼接+signKey)
     */
    private String getSignWith(String s) {
        // If setSignKey was never called, string concatenation appends the text null.
        return Md5Utils.md5(s + mSignKey);
    }


    /**
     * Returns an empty string if encoding throws.
     */
    public static String encode(String value) {
        String ret = "";
        try {
            ret = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


}
