/*
 * Tests NetWorkManager.post against the stub API server, which checks the form's signature. The
 * helper post() builds one signed login form and passes it to the manager. Its callback asserts
 * that it runs on the main looper and stores the answer, and the test polls until that answer
 * arrives.
 */
package com.dalmetix.video.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.ui.activity.MyActivity;
import com.dalmetix.video.util.UrlApi;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;

public class NetWorkManagerTest extends AppTest {

    /** The form is signed with md5(values in key order + key), a wrong key is refused, the answer comes on the UI thread. */
    @Test
    public void signedPostAnsweredOnUiThread() {
        MyActivity activity = launch(MyActivity.class, new Intent());
        // The same key the app ships in its manifest, so the server accepts the signature.
        String key = ApiServer.appKeyFromManifest(new File("src/main/AndroidManifest.xml"));
        // A correctly signed request reaches the login handler, which answers that the account
        // does not exist.
        assertEquals("账号不存在", post(activity, key, UrlApi.LOGIN_URL).getMsg());
        BaseJson refused = post(activity, key + "x", UrlApi.LOGIN_URL);
        // A key with one extra character breaks the signature, and the server answers with code 0
        // and its signature error message.
        assertEquals(0 + " 签名错误", refused.getCode() + " " + refused.getMsg());
    }

    /** A network failure comes back as code 0 with an "ERROR:" message. */
    @Test
    public void networkFailureBecomesErrorCode() {
        MyActivity activity = launch(MyActivity.class, new Intent());
        // Nothing listens on port 1 of the loopback address, so the request fails at the network
        // level.
        BaseJson failed = post(activity, "k", "http://127.0.0.1:1/api/video/user/login");
        assertEquals(0, failed.getCode());
        assertTrue(failed.getMsg(), failed.getMsg().startsWith("ERROR:"));
    }

    private static BaseJson post(MyActivity activity, String key, String url) {
        NetWorkManager manager = new NetWorkManager();
        manager.setSignKey(key);
        HashMap<String, String> params = new HashMap<>();
        // The account contains a space, &, =, + and %, so the signing and form encoding have to
        // agree on characters that need escaping. The password is left blank.
        params.put("account", "无此 用户&a=b+c%");
        params.put("password", "");
        params.put("app_id", "1");
        AtomicReference<BaseJson> answer = new AtomicReference<>();
        manager.post(activity, url, params, json -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            answer.set(json);
        });
        // The callback is posted to the main thread, so polling is needed before the answer can be
        // read.
        waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
